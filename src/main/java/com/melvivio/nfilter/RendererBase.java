/*
 * Keypad renderer base that copies a ConfigBuilder into fields, looks up views and resources in
 * either an activity or a parent view group, loads key layouts through KeyManager, and reports
 * errors to the host. Both constructors call init, and nearly every method reads the context,
 * resources, settings or activity/container pair that init sets. Depending on the launch mode,
 * errors either finish the activity with a result or notify the registered NFilterOnClickListener
 * objects. A WeakMessageHandler routes message 0 back to handleMessage, which calls onReady and
 * queues the message again. release drops these references, so it must be the last call.
 */
package com.melvivio.nfilter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.NFilterLOG;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class RendererBase implements MessageHandler {

	/**
	 * Set only when startKeyboard shows an error dialog; release sets it back to null.
	 */
	public AlertDialog dialog = null;

	public HashMap<Integer, String> keyMap;

	// True when hosted by an activity, false when attached to a view container.
	public boolean isActivity = true;
	public String layoutName = null;

	/**
	 * Result code that finishWithError uses when it finishes the host activity.
	 */
	public final int defaultResult = Activity.RESULT_CANCELED;

	/**
	 * Two-slot starting array; init replaces it with the array from the options.
	 */
	public String[] keyLabels = new String[2];

	public String[] keyValues = new String[2];

	public Context context = null;
	/**
	 * Used for view lookups only when isActivity is false; it stays null in activity mode.
	 */
	public ViewGroup container;
	/**
	 * In activity mode this is the context cast to Activity, otherwise null; finishWithError and
	 * release also set it to null.
	 */
	public Activity activity = null;
	public KeyManager keyboard = null;
	public ImageButton[] buttons = null;
	public WeakMessageHandler handler;
	/**
	 * Listeners that finishWithError notifies in the listener launch mode; registerListener fills
	 * it.
	 */
	public Vector<NFilterOnClickListener> listeners;
	public NFilterOnClickListener clickListener;

	/**
	 * Package used for every resource lookup; when a constructor passes an empty string, it is the
	 * context's own package.
	 */
	public String packageName = null;
	public Resources resources = null;

	public ConfigBuilder settings = null;

	/**
	 * These defaults are overwritten in init by the values from the ConfigBuilder.
	 */
	public boolean checkEnabled = false;
	public boolean autoRetry = true;
	public boolean keypadEnabled = true;
	public boolean secureInput = true;
	public boolean enhanced = true;
	public boolean vibrateEnabled = false;
	public int maxLength = 0;
	public int minLength = 0;
	public boolean randomized = false;

	/**
	 * Passes an empty package name, so init uses the context's own package.
	 */
	public RendererBase(Context context, ConfigBuilder config) {
		container = null;
		this.init(context, "", config);
	}

	public RendererBase(Context context, String packageName, ConfigBuilder config) {
		container = null;
		this.init(context, packageName, config);
	}

	/**
	 * The positive button's listener is given this renderer.
	 */
	private AlertDialog buildDialog(String title, String message) {
		return new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(FilterController.decode(""), new GaDialogClickListener(this)).create();
	}

	/**
	 * Unboxes the elements one by one; a null element would throw NullPointerException.
	 */
	private byte[] toPrimitiveBytes(Byte[] boxed) {
		byte[] primitive = new byte[boxed.length];
		int index = 0;
		for (Byte value : boxed) {
			primitive[index++] = value;
		}
		return primitive;
	}

	/**
	 * Empty hook in this class.
	 */
	public void onSettingsChanged(ScreenGrid layout) {

	}

	/**
	 * bound must be positive or nextInt throws. The method redraws until the pick differs from
	 * excluded; for example, bound 10 and excluded 3 gives a value in 0..9 other than 3.
	 */
	public int randomExcluding(int bound, int excluded) {
		int pick;
		Random rng = new Random();
		pick = rng.nextInt(bound);
		while (pick == excluded) {
			pick = rng.nextInt(bound);
		}
		return pick;
	}

	/*
	 * Splits the available layout width among the added special keys. Falls back to the layout width
	 * minus the configured base width when no width is available.
	 */
	public int computeSpacing(ScreenGrid layout, int numOfAddedKeys, int internalSpace) {

		// Example: with maxLength 300 and width 400, 300 is kept, so 3 keys get 100 each. With
		// maxLength 500, width 400, internalSpace 20 and minLength 30, the width becomes 350.
		// numOfAddedKeys must not be zero.
		int layoutWidth = maxLength;
		if (maxLength >= layout.getWidth()) {
			layoutWidth = layout.getWidth() - internalSpace - minLength;
		}

		if (layoutWidth != 0) {
			return layoutWidth / numOfAddedKeys;
		} else {
			return layout.getWidth() - settings.getBaseWidth();
		}

	}

	/**
	 * The named view must be a RelativeLayout whose params are LinearLayout.LayoutParams, or a
	 * cast throws. The height is returned only when autoRetry is set, otherwise 0, and it may be a
	 * negative constant such as MATCH_PARENT (-1).
	 */
	public int getLayoutHeight(String style) {
		int layoutHeight = 0;
		RelativeLayout layoutById;

		LinearLayout.LayoutParams layoutParams;

		if (isActivity) {
			layoutById = (RelativeLayout) activity.findViewById(resources.getIdentifier(style, FilterController.decode(""), packageName));
		} else {
			layoutById = (RelativeLayout) container.findViewById(resources.getIdentifier(style, FilterController.decode(""), packageName));
		}

		layoutParams = (LinearLayout.LayoutParams) layoutById.getLayoutParams();

		if (autoRetry) {
			layoutHeight = layoutParams.height;
		}

		return layoutHeight;
	}

	/**
	 * A null or empty name returns 0 without a lookup; getIdentifier also returns 0 when nothing
	 * matches.
	 */
	public int getResourceId(String name, ResourceIds type) {
		int result = 0;
		if ((name != null) && !name.equals("")) {
			result = resources.getIdentifier(name, type.name(), packageName);
		}
		return result;
	}

	/**
	 * Searches the activity window in activity mode, otherwise the container's subtree.
	 */
	public View findView(int id) {
		return isActivity
				? activity.findViewById(id)
				: container.findViewById(id);
	}

	public View findViewByName(String name) {
		return isActivity
				? activity.findViewById(getResourceId(name, ResourceIds.F))
				: container.findViewById(getResourceId(name, ResourceIds.F));
	}

	/*
	 * This method is fetching the text information from the clipboard.
	 */
	@SuppressLint("NewApi")
	public CharSequence readClipItemText(Context context, ClipData.Item item) {
		// Sources are tried in this order: the item's text, the content behind its URI, its intent
		// as a URI string, and finally an empty string.
		CharSequence text = item.getText();
		if (text != null) {
			return text;
		}

		Uri uri = item.getUri();
		if (uri != null) {
			// First try opening stream.
			FileInputStream stream = null;
			try {
				AssetFileDescriptor descriptor = context.getContentResolver().openTypedAssetFileDescriptor(uri, FilterController.decode(""), null);
				stream = descriptor.createInputStream();
				InputStreamReader reader = new InputStreamReader(stream, FilterController.decode(""));

				StringBuilder builder = new StringBuilder(128);
				// Reads 8192-char chunks until read reports no more characters.
				char[] buffer = new char[8192];
				int length;
				while ((length = reader.read(buffer)) > 0) {
					builder.append(buffer, 0, length);
				}

				return builder.toString();
			} catch (FileNotFoundException e) {

			} catch (IOException e) {
				Log.w(FilterController.decode(""), FilterController.decode(""), e);
				// On a read failure, the failure is logged and the exception's text is returned in
				// place of the clip text.
				return e.toString();
			} finally {
				// Runs on every exit once the stream has been opened, including the returns above.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}

			// Reached when opening the URI throws FileNotFoundException; the URI itself is
			// returned as text.
			return uri.toString();
		}

		Intent intent = item.getIntent();
		if (intent != null) {
			return intent.toUri(Intent.URI_INTENT_SCHEME);
		}

		return "";
	}

	@SuppressLint("NewApi")
	public String getClipboardText(Context context) {

		// Before Honeycomb only the text clipboard API is used; from Honeycomb on, only the first
		// item of the primary clip is read.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cm = (ClipboardManager) context.getSystemService(FilterController.decode(""));
			CharSequence text = cm.getText();
			return text != null ? text.toString() : "";

		} else {
			android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(FilterController.decode(""));
			ContentResolver resolver = context.getContentResolver();
			ClipData clip = cm.getPrimaryClip();

			if (clip != null) {
				ClipData.Item item = clip.getItemAt(0);
				item.getUri();
				return readClipItemText(context, item).toString();
			}
		}
		return "";
	}

	public void onShown() {

	}

	public void finishWithError(int err) {

		// The launch mode is compared with two fixed values. In the first, the activity finishes
		// with RESULT_CANCELED and err in an extra. In the second, each listener gets an NFilterTO
		// carrying err, and hiding is posted to the parent view. Any other mode does nothing.
		if (settings.getLaunchMode().equals(FilterController.decode(""))) {
			Intent intent = new Intent();
			intent.putExtra(FilterController.decode(""), err);
			activity.setResult(defaultResult, intent);
			activity.finish();
			// Cleared so that later code does not use the finished activity.
			activity = null;

		} else if (settings.getLaunchMode().equals(FilterController.decode(""))) {

			// The size is read once, so listeners added during the callbacks are not notified.
			int maxListeners = listeners.size();
			for (int i = 0; i < maxListeners; i++) {

				NFilterTO to = new NFilterTO();
				NFilterOnClickListener clickListener = listeners.elementAt(i);
				to.setErrorCode(err);
				clickListener.onNFilterClick(to);
			}
			settings.getParentView().post(new HideViewRunnable(this));
		}
	}

	public void init(Context context, String packageName, ConfigBuilder opts) {

		// In activity mode the context must be an Activity, because it is cast; otherwise the view
		// group comes from the options' parent view.
		this.context = context;

		if (!opts.isActivityMode()) {
			this.activity = null;
			this.isActivity = false;
			this.container = (ViewGroup) opts.getParentView();

		} else {
			this.activity = (Activity) context;
			this.isActivity = true;
			this.container = null;
		}

		// packageName must not be null, because equals is called on it.
		if (packageName.equals("")) {
			this.packageName = context.getPackageName();

		} else {
			this.packageName = packageName;
		}

		this.resources = context.getResources();
		this.settings = opts;
		this.listeners = new Vector<NFilterOnClickListener>();

		// Transfer widely accessed options as member values.
		this.checkEnabled = opts.isCheckEnabled();
		this.autoRetry = opts.isAutoRetry();
		this.keypadEnabled = opts.isKeypadEnabled();
		this.secureInput = opts.isSecureInput();
		this.enhanced = opts.isEnhanced();
		this.vibrateEnabled = opts.isVibrateEnabled();
		this.maxLength = opts.getMaxLength();
		this.minLength = opts.getMinLength();
		this.randomized = opts.isRandomized();

		this.keyMap = opts.getKeyMap();
		this.layoutName = opts.getLayoutName();
		this.keyLabels = opts.getKeyLabels();
		this.keyValues = opts.getKeyValues();
		this.handler = new WeakMessageHandler(this);

		if (NFilterLOG.debug) {
			// new String throws on a null byte array, so these two log lines are wrapped and any
			// failure is ignored.
			try {
				NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + new String(opts.getOptionBytes()));
			} catch (Exception e) {
				//pass
			}

			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + opts.getRequestAction());
			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + opts.getResponseAction());
			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + opts.getBroadcastRequestAction());
			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + opts.getBroadcastResponseAction());
			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + opts.getLayoutFile());

			try {
				NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + new String(opts.getLayoutData()));
			} catch (Exception e) {
				//pass
			}

			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + opts.getServiceCode());
			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + autoRetry);
			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + checkEnabled);
			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + keypadEnabled);
			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + maxLength);
			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + minLength);
			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + randomized);
			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + opts.getAppCode());
			NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + opts.getConfirmKeyName());
		}
	}

	public boolean checkPermission() {
		// Returns true when the first permission is granted. When the second is denied, it reports
		// error 985 and returns false. Any other outcome returns true.
		if (context.checkCallingOrSelfPermission(FilterController.decode("")) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else if (context.checkCallingOrSelfPermission(FilterController.decode("")) == PackageManager.PERMISSION_DENIED) {
			finishWithError(985);
			return false;
		}
		return true;
	}

	public boolean isSupported(ScreenGrid layout) {
		return false;
	}

	public boolean startKeyboard() {
		// If checkPermission fails, returns false before any KeyManager is created.
		if (!checkPermission()) {
			return false;
		}

		if (isActivity) {
			keyboard = new KeyManager(activity);
		} else {
			// Without an activity, KeyManager is given null.
			keyboard = new KeyManager(null);
		}

		String fileString = settings.getLayoutFile();
		boolean useDialog = settings.isDialogEnabled();

		try {
			// Load the given layout file if one is set; otherwise use the layout data from the options.
			if (!fileString.equals("")) {
				// A failed file load shows an error dialog when dialogs are enabled, otherwise
				// reports error 990; either way the method returns false.
				if (!keyboard.loadKey(fileString)) {
					if (useDialog) {
						dialog = buildDialog(FilterController.decode(""), FilterController.decode(""));
						dialog.show();
					} else {
						finishWithError(990);
					}

					return false;
				}
			} else {
				// A null layout file or null layout data throws NullPointerException here, which
				// the catch below handles.
				if (settings.getLayoutData().length > 0 ){
					keyboard.setCurrentKey(new String(settings.getLayoutData()));
				} else {
					// No layout data is set: load the default layout and report the error.
					keyboard.generateKeys();
					keyboard.refreshKeys();
					Log.e(FilterController.decode(""), FilterController.decode(""));
					if (useDialog) {
						dialog = buildDialog(FilterController.decode(""), FilterController.decode(""));
						dialog.show();
					} else {
						finishWithError(990);
					}
					return false;
				}
			}

			// Both the file path and the data path refresh the keys before reporting success.
			keyboard.refreshKeys();
			return true;
		} catch (NullPointerException e) {
			// Any NullPointerException during loading takes the same error path as a failed load.
			Log.e(FilterController.decode(""), FilterController.decode(""));
			if (useDialog) {
				dialog = buildDialog(FilterController.decode(""), FilterController.decode(""));
				dialog.show();
			} else {
				finishWithError(990);
			}
			return false;
		}
	}

	/*
	 * Returns the keyed hash of the given password as bytes.
	 */
	public byte[] encryptString(String password) {
		// Hashes with a fixed salt through CryptoUtil and converts the resulting string using the
		// platform default charset.
		final String salt = FilterController.decode("");
		CryptoUtil module = CryptoUtil.getInstance();
		return module.keyedHash(salt, password).getBytes();
	}

	public byte[] digitsToBytes(final String password) {

		byte[] digitsOnly;
		try {
			// If the named charset cannot be used, falls back to the default charset.
			digitsOnly = "".getBytes(FilterController.decode(""));
		} catch (Exception e) {
			return "".getBytes();
		}

		// Null or empty input returns the array encoded above.
		if (password == null || password.length() == 0) {
			return digitsOnly;
		}

		// Keeps only the characters Character.isDigit accepts and casts each to a byte; for
		// example, "a1-2" gives {49, 50}.
		List<Byte> result = new ArrayList<Byte>();
		char[] data = password.toCharArray();
		for (char c : data) {
			if (Character.isDigit(c)) {
				result.add((byte) c);
			}
		}

		digitsOnly = toPrimitiveBytes(result.toArray(new Byte[result.size()]));
		return digitsOnly;
	}

	public void onCancel() {
	}

	public void onPrepare() {
	}

	public int computeKeyWidth(ScreenGrid layout, int numOfAddedKeys, int internalSpace) {
		// Works like computeSpacing, but counts one extra key when autoRetry is on and the launch
		// mode differs from a fixed value, and only orientation 1 divides. Example: maxLength 300,
		// width 400, 2 keys, autoRetry on and orientation 1 give 300 / 3 = 100.
		int layoutWidth = maxLength;
		NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + maxLength);

		if (maxLength >= layout.getWidth()) {
			layoutWidth = layout.getWidth() - internalSpace - minLength;
		}
		if (autoRetry && !settings.getLaunchMode().equals(FilterController.decode(""))) {
			numOfAddedKeys += 1;
		}

		if (layoutWidth != 0) {
			if (layout.orientation == 1) {
				layoutWidth = layoutWidth / numOfAddedKeys;
			} else {
				layoutWidth = layout.getWidth() - settings.getBaseWidth();
			}

		} else {
			layoutWidth = layout.getWidth() - settings.getBaseWidth();
		}
		NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + internalSpace);
		NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + numOfAddedKeys);
		NFilterLOG.i(FilterController.decode(""), FilterController.decode("") + layoutWidth);

		return layoutWidth;
	}

	public int getMarginSum(String viewName) {

		LinearLayout layoutById;
		int marginSum = 0;
		LinearLayout.LayoutParams layoutParams;

		// A fixed prefix is added to the name before the lookup. The view found must be a
		// LinearLayout with LinearLayout.LayoutParams. The result is top plus bottom margin; for
		// example, 8 and 12 give 20.
		viewName = FilterController.decode("") + viewName;
		if (isActivity) {
			layoutById = (LinearLayout) activity.findViewById(resources.getIdentifier(viewName, FilterController.decode(""), packageName));
		} else {
			layoutById = (LinearLayout) container.findViewById(resources.getIdentifier(viewName, FilterController.decode(""), packageName));
		}
		layoutParams = (LinearLayout.LayoutParams) layoutById.getLayoutParams();

		marginSum = layoutParams.bottomMargin + layoutParams.topMargin;
		return marginSum;
	}

	public void release() {
		context = null;
		resources = null;
		activity = null;
		// The options are cleared before the reference to them is dropped.
		settings.clear();
		settings = null;
		if (keyboard != null) {
			keyboard.release();
		}
		keyboard = null;
		// Once the handler's reference is cleared, queued messages, including the repeating
		// message 0, are dropped instead of reaching this renderer.
		handler.clearReference();
		handler = null;
		listeners.removeAllElements();
		listeners = null;
		dialog = null;
	}

	public void destroy() {
		this.release();
	}

	public void registerListener() {
		try {
			// Uses the configured listener, or else the context itself, which must implement
			// NFilterOnClickListener. If that cast fails, the error is logged and nothing is
			// added.
			clickListener = settings.getClickListener() == null
					? (NFilterOnClickListener) context
					: settings.getClickListener();
			listeners.addElement(clickListener);
		} catch (ClassCastException e){
			NFilterLOG.i(FilterController.decode(""), FilterController.decode(""));
		}
	}

	/**
	 * Callback invoked when message 0 is handled, before the message is sent again.
	 */
	public void onReady() {
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 0 calls onReady and immediately queues itself again, so onReady keeps running
		// until message 0 is removed or the handler's reference is cleared. Message 1 and all
		// other messages are ignored.
		switch (msg.what) {
			case 0:
				onReady();
				handler.sendEmptyMessage(0);
				break;
			case 1:
				break;
			default:
				break;
		}
	}

	/**
	 * Detaches listeners and drawables from the given button view and removes it from its parent.
	 */
	@SuppressLint("NewApi")
	public void recycleView(View view) {
		view.setOnClickListener(null);
		view.setOnTouchListener(null);
		view.setOnLongClickListener(null);

		view.setAnimation(null);

		// Recycles the cached bitmap before the cache is discarded.
		if (view.getDrawingCache() != null) {
			view.getDrawingCache().recycle();
			view.destroyDrawingCache();
		}

		// The view must be an ImageButton, or this cast throws.
		ImageButton imgView = (ImageButton) view;
		if (imgView.getDrawable() != null) {
			imgView.getDrawable().setCallback(null);
		}

		if (imgView.getBackground() != null) {
			imgView.getBackground().setCallback(null);
			imgView.setBackgroundResource(0);

			// setBackground(null) runs only above Jelly Bean; older versions get only
			// setBackgroundResource(0).
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				imgView.setBackground(null);
			}

			// The view is removed from its parent only inside the background branch, so a button
			// without a background stays attached.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
	}

}
