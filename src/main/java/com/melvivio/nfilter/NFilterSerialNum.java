/*
 * Runs a secure keypad input screen inside an Activity whose window gets FLAG_SECURE on SDK levels
 * above 10. onCreate copies many launch-intent extras into fields, builds a ConfigBuilder and a
 * ScreenGrid from them, creates or reuses the RendererBase session handler, and then calls
 * onConfigurationChanged itself; that method builds the NFilterInputLayout once through
 * setUpNFilterListener and applies a portrait or landscape grid. Keypad results come back through
 * onNFilterClick, which decrypts the entered text, masks it with bullets according to keyMode,
 * spreads it over one, two or many fields, and queues delayed messages 100 and 200 on handler. The
 * static getters hand this activity's private state to the listener and runnable classes, and
 * finish and onDestroy cancel those queued messages.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;
import com.melvivio.nfilter.util.SecurityHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements KeyListener so that it can consume key events (each key callback returns true) and
 * report a null input type, and implements NFilterOnClickListener to receive every keypad update
 * in onNFilterClick.
 */
public class NFilterSerialNum extends Activity implements NFilterOnClickListener, KeyListener {

	/**
	 * When true, setUpNFilterListener selects the large layout and returns before showPinPad is
	 * looked at, so strict mode overrides the pin pad choice.
	 */
	private boolean isStrictMode = false;

	/**
	 * Built in onCreate (device, theme or explicit orientation variant). onConfigurationChanged
	 * and both orientation layout methods read it without a null check, so onCreate must have
	 * reached its creation first.
	 */
	private ScreenGrid filterConfig=null;
	/** Initialize text of edit field */
	private String    initialText = "";
	private String    displayText = "";

	private String    fieldLabel = null;
	private int labelSize = 0;
	private int displayFlags = 0;

	private String titleText = "";

	private String messageColor = null;

	private int    layoutStyle = 0;

	/** Intent for get data from caller */
	private Intent launchIntent = null;

	/** Application package name */
	private String packageName = "";

	private boolean showPinPad = false;
	private boolean useNumericKeypad = true;

	private boolean  isSplitFields = false;
	public  RendererBase sessionHandler = null;
	private boolean isSecureEntry   = false;
	private boolean isErase         = false;
	private boolean hasImageButton  = false;
	private boolean useDefaultLayout= true;
	private boolean isDeleting      = false; // Set from the last keypad event
	private boolean isLocked        = false;
	private String seperator = null;
	private String plainTitleText = null;    // When n-Filter showing, this text appeared as title
	private boolean forceShuffleFlag = false;
	/**
	 * Chooses how onNFilterClick displays input: 0 shows it all, 1 shows only the last character,
	 * 4 and 5 show the first six plus the last, and 2 shows only bullets. It stays 1 when the
	 * launch extra is missing.
	 */
	private int      keyMode    = 1; // Input key type specification

	private int inputType     = 0;	// Keyboard input type specification
	private int maxCount      = 0;
	private int gravity       = 3;

	private String fixedText = "";

	// Multi-item input related options
	private String splitter = "";
	private String splitPattern = "";

	/**
	 * Set in onCreate to 13 for split fields, otherwise to the parsed extra or 64. It also gives
	 * the item count for multi-item input, one character per item.
	 */
	private int maxLength = 0;	// Maximum text size

	private boolean autoFocusFlag = false;
	private boolean maskEnabled = false;
	private boolean lastNumEnabled = false;

	private Bitmap fixedImage = null;
	private String localeString = null;
	private boolean useExtraOrientationFlag = false;
	private int     extraOrientation = 0;
	private int     extraField = 0;
	private boolean customScreenSizeFlag = false;

	private boolean maskFlag = false;

	private String subTitleText = null;
	private String leftButtonText = null;
	private String closeButtonText = null;

	private int retryCount = 0;
	private int inputInterTime = 0;
	private float inputFontSize = 0.0F;
	private int errorCode = 0;

	private boolean isWindowTouchable = false;

	private String typefaceName = "";

	private int screenTheme = 0;

	private int closeBtnLeftMargin = 0;
	private int closeBtnRightMargin = 0;

	/**
	 * onCreate replaces this with the intent value, whose default is 16. setUpNFilterListener
	 * copies it to the layout only when it is positive.
	 */
	private int padding = 1;

	private boolean isStandardKeypad = true;
	private boolean isAllowRetry = true;

	private HashMap<Integer, String> optionMap = null;

	private String token = null;
    private String[] params = new String[2];
    private String[] byteParams = new String[2];
    private boolean debugModeFlag = false;
    private boolean encryptedFlag = false;
    private boolean isNewToken = true;
    private String shaAlgorithm = null;
    private String shaSeed = null;
    private String sfi = null;

	/** Handler object to mask the input text after a delay */
	public Handler handler = new MaskingHandler(this);

	/** Broadcast receiver */
	private BroadcastReceiver myReceiver = new CloseReceiver(this);

	/**
	 * Created at most once, by setUpNFilterListener; the early null check there keeps later
	 * configuration changes from rebuilding it.
	 */
	private NFilterInputLayout NFilterLayout = null; 	// Access to fixed layout

	/**
	 * Base64 text that onNFilterClick passes to nSaferDecryptWithBase64; null means there is
	 * nothing to decrypt and only bullets are shown.
	 */
	public String plainData  = null;
	public String encData    = "";
	public String dummyData  = null;
	/**
	 * Count of entered characters from the last keypad event. It drives the masking loops and the
	 * cursor position in onNFilterClick and bounds the loop in decodeReversed.
	 */
	public int plainLength   = 0;

	private byte[] fieldNameBytes = null;

	private String plainNormalData = null;

	private String aesEncData = null;
	private View fixedBottomView = null;

	/**
	 * These static getters give collaborating classes read access to the private state of the
	 * activity instance passed in, rather than to a shared singleton.
	 */
	public static Intent getLaunchIntent(NFilterSerialNum act) {
		return act.launchIntent;
	}

	public static View getPendingView(NFilterSerialNum act) {
		return act.fixedBottomView;
	}

	public static NFilterInputLayout getFilterView(NFilterSerialNum act) {
		return act.NFilterLayout;
	}

	public static ScreenGrid getConfig(NFilterSerialNum act) {
		return act.filterConfig;
	}

	public static String getAesEncData(NFilterSerialNum act) {
		return act.aesEncData;
	}

    public static boolean isMasked(NFilterSerialNum act) {
    	return act.isSecureEntry;
    }

	public static byte[] getFieldNameBytes(NFilterSerialNum act) {
		return act.fieldNameBytes;
	}

    public static String getHintText(NFilterSerialNum act) {
    	return act.fixedText;
    }

	public static String getAppPackage(NFilterSerialNum act) {
		return act.packageName;
	}

	public static String getNormalData(NFilterSerialNum act) {
		return act.plainNormalData;
	}

	public static boolean isSecureKeyboard(NFilterSerialNum act) {
		return act.isLocked;
	}

	@Override
	public void finish() {
		// Removing messages 100 and 200 stops a queued masking step from firing after the screen
		// closes. The handler is then nulled, and onConfigurationChanged checks for that null
		// before it cancels messages.
		if ( handler != null ){
			handler.removeMessages(100);
	    	handler.removeMessages(200);
	    	handler = null;
		}
		// Shared NFilter state is cleared before super.finish(), so the next launch starts fresh.
		NFilter.resetStaticState();
		super.finish();
	}

	// Shifts every code point up by its index plus 134
	public String decodeShifted(int len, byte[] input) {
		// Rebuilds a String from the first len bytes (platform default charset) on each pass and
		// takes the code point at char index i. Worked example: 65 at index 2 becomes 65 + 2 + 134
		// = 201. Only the first char of Character.toChars is kept, and if the bytes decode to
		// fewer than len chars, codePointAt throws StringIndexOutOfBoundsException.
		String str_result = "";

		for (int i = 0; i < len; i++) {
			int t = new String(input,0,len).codePointAt(i) + i + 5 + 129;
			str_result += Character.toChars(t)[0];
		}
		return str_result;
	}

	// Shifts every code point down by its index plus 134, walking from the end
	public String decodeReversed(byte[] input) {
		// The inverse of decodeShifted, bounded by plainLength rather than by the array length.
		// Walking from the end appends the characters backwards, and the StringBuffer reverse
		// restores input order; for example, 201 at index 2 gives 201 - 136 = 65.
		int len = this.plainLength - 1;

		String str_result = "";

		while (len >= 0) {
			int t = new String(input).codePointAt(len) - (len + 5 + 129);
			str_result += Character.toChars(t)[0];
			len--;
		}
		StringBuffer buffer = new StringBuffer(str_result);
		return new String(buffer.reverse());
	}

	/**
	 * Copies the activity's settings into the layout, and every one of them is assigned before
	 * initViews(); labelView and the two buttons are touched only after that call. Because of the
	 * null check above, this runs once per activity even though onConfigurationChanged calls it on
	 * every rotation.
	 */
	private void setUpNFilterListener() {
		if (NFilterLayout != null) {
			return;
		}

		NFilterLayout = new NFilterInputLayout(this, packageName);
		NFilterLayout.messageText = initialText;
		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("") + labelSize + NFilterInputLayout.decodeString("") + maxCount + SecurityHelper.decode("") + gravity);

		NFilterLayout.labelTextSize = labelSize;
		NFilterLayout.labelTextSizeUnit = displayFlags;
		NFilterLayout.captionText = titleText;
		NFilterLayout.messageColor = messageColor;
		if (layoutStyle != 0) {
			NFilterLayout.layoutStyle = layoutStyle;
		}

		NFilterLayout.inputType = inputType;
		NFilterLayout.inputTextSize = maxCount;
		NFilterLayout.inputGravity = gravity;
		NFilterLayout.maskEnabled = maskEnabled;
		NFilterLayout.lastNumEnabled = lastNumEnabled;
		NFilterLayout.bottomBitmap = fixedImage;

		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("") + splitter);
		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("") + splitPattern);

		if (splitPattern != null && !splitPattern.equals("")) {
			// First token is the prefix, the rest are the sizes of the groups
			String[] tokens = splitPattern.split(NFilterInputLayout.decodeString(""));
			NFilterLayout.indexedFieldPrefix = tokens[0];
			NFilterLayout.indexedFieldCount = maxLength;
			int[] sizes = new int[tokens.length - 1];
			for (int i = 0; i < sizes.length; i++) {
				sizes[i] = Integer.parseInt(tokens[i + 1]);
			}
			NFilterLayout.fieldIndices = sizes;
		} else if (splitter != null && !splitter.equals("")) {
			NFilterLayout.multiFieldPrefix = splitter;
			NFilterLayout.fieldCount = maxLength;
		}

		NFilterLayout.isErase = isErase;
		NFilterLayout.forceShuffleFlag = forceShuffleFlag;
		NFilterLayout.isDualInput = isSplitFields;
		if (seperator != null) {
			NFilterLayout.seperator = seperator;
		}
		if (fieldLabel != null) {
			NFilterLayout.fieldLabel = fieldLabel;
		}
		// plainTitleText was set through StringUtil.orEmpty in onCreate, so it is non-null on the
		// onCreate path, and an empty title leaves the layout's own value.
		if (!plainTitleText.equals("")) {
			NFilterLayout.plainTitleText = plainTitleText;
		}
		if (subTitleText != null) {
			NFilterLayout.subTitleText = subTitleText;
		}
		if (leftButtonText != null) {
			NFilterLayout.leftButtonText = leftButtonText;
		}
		if (closeButtonText != null) {
			NFilterLayout.closeButtonText = closeButtonText;
		}
		// Zero or negative theme, margin and padding values leave the layout's defaults in place.
		if (screenTheme > 0) {
			NFilterLayout.screenTheme = screenTheme;
		}
		if (closeBtnLeftMargin > 0) {
			NFilterLayout.closeBtnLeftMargin = closeBtnLeftMargin;
		}
		if (closeBtnRightMargin > 0) {
			NFilterLayout.closeBtnRightMargin = closeBtnRightMargin;
		}
		if (padding > 0) {
			NFilterLayout.padding = padding;
		}
		NFilterLayout.isInteractive = autoFocusFlag;
		NFilterLayout.initViews();

		// typefaceName is not run through orEmpty, so it can be null and is checked here. A
		// case-insensitive match on one fixed name selects Typeface.DEFAULT; any other name is
		// loaded from the app assets, and createFromAsset throws if the file is missing.
		if (typefaceName != null && !typefaceName.equals("")) {
			if (SecurityHelper.decode("").equalsIgnoreCase(typefaceName)) {
				NFilterLayout.labelView.setTypeface(Typeface.DEFAULT);
			} else {
				Typeface typeface = Typeface.createFromAsset(getAssets(), typefaceName);
				NFilterLayout.labelView.setTypeface(typeface);
			}
		}
		NFilterLayout.labelView.setText(displayText);

		//Left Button
		NFilterLayout.leftButton.setOnClickListener(new SerialNumConfirmListener(this));

		//Right Button
		NFilterLayout.rightButton.setOnClickListener(new SecondaryClickListener(this));

	    if(hasImageButton){
			// Both image ids and the button view are looked up by resource name within
			// packageName. The two ids go to SerialNumClickListener, which receives them alongside
			// this activity.
			final int idFirstImage = getResources().getIdentifier(NFilterInputLayout.decodeString(""), SecurityHelper.decode(""), packageName);
			final int idSecondImage = getResources().getIdentifier(NFilterInputLayout.decodeString(""), SecurityHelper.decode(""), packageName);
	    	ImageView btn = (ImageView)findViewById(getResources().getIdentifier(NFilterInputLayout.decodeString(""), SecurityHelper.decode(""), packageName));
	    	btn.setVisibility(View.VISIBLE);
	    	btn.setOnClickListener(new SerialNumClickListener(this,  idFirstImage, idSecondImage));
	    }

	    // The return skips the pin pad check below, so isAltLayout can only become true when
	    // strict mode is off.
	    if(isStrictMode){

	    	NFilterLayout.isLargeLayout = true;
	    	NFilterLayout.isAltLayout = false;
	    	return;
	    }
	    if(showPinPad){

	    	NFilterLayout.isLargeLayout = false;
	    	NFilterLayout.isAltLayout = true;

	    }

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_SECURE blocks screenshots and keeps the window content out of non-secure displays;
		// it is added before any content is set.
		if(android.os.Build.VERSION.SDK_INT > 10)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		// The receiver is registered before the early returns below, which keeps the unconditional
		// unregister in onDestroy paired with it.
		registerActionReceiver();

		launchIntent = getIntent();
		localeString = launchIntent.getStringExtra(NFilterInputLayout.decodeString(""));
		customScreenSizeFlag = launchIntent.getBooleanExtra(SecurityHelper.decode(""), false);

		// The locale override happens before setContentView, so the layout is inflated with the
		// updated resources.
		if(customScreenSizeFlag) {
			setLocale(localeString);
		}

		// Android requires requestWindowFeature to run before setContentView, which is why it sits
		// here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode(""));
		try {
			// Resolves the app's own package name; every getIdentifier lookup in this class
			// searches this package.
			PackageInfo pack = getPackageManager().getPackageInfo(getPackageName(), 0);
			packageName = pack.packageName;

			if(packageName.equals("")&&packageName.equals(null)) {
				NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode(""));
			}

		} catch (PackageManager.NameNotFoundException e1) {
			NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+e1);
		}

		int resid = getResources().getIdentifier(NFilterInputLayout.decodeString(""), SecurityHelper.decode(""), packageName);

		// With no layout found, onCreate stops here: no content, no session handler, and no call
		// to onConfigurationChanged.
		if(resid == 0){
			NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode(""));
			return;
		}else{
			NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+resid);
		}

		setContentView(resid);

		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode(""));
		byte[] seed = launchIntent.getByteArrayExtra(NFilterInputLayout.decodeString(""));
		String keyAlgo = StringUtil.orEmpty(launchIntent.getStringExtra(SecurityHelper.decode("")));
		String seedStr = StringUtil.orEmpty(launchIntent.getStringExtra(NFilterInputLayout.decodeString("")));
		// isFixed and rmSessionFlag are read and logged only; nothing else in this class uses
		// them.
		boolean isFixed = launchIntent.getBooleanExtra(SecurityHelper.decode(""), true);
		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+isFixed);

		boolean rmSessionFlag = launchIntent.getBooleanExtra(NFilterInputLayout.decodeString(""), true);
		NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+rmSessionFlag);

		useDefaultLayout = launchIntent.getBooleanExtra(SecurityHelper.decode(""), true);
		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+useDefaultLayout);

		boolean initDelSaveFlag = launchIntent.getBooleanExtra(NFilterInputLayout.decodeString(""), false);
		isSecureEntry = launchIntent.getBooleanExtra(SecurityHelper.decode(""), false);

		// Get layout specification information
		this.useExtraOrientationFlag = launchIntent.getBooleanExtra(NFilterInputLayout.decodeString(""), false);
		this.extraOrientation = launchIntent.getIntExtra(SecurityHelper.decode(""), 0);
		this.extraField = launchIntent.getIntExtra(NFilterInputLayout.decodeString(""), 0);
		this.isSplitFields = launchIntent.getBooleanExtra(SecurityHelper.decode(""), false);

		String initString = launchIntent.getStringExtra(NFilterInputLayout.decodeString(""));

		this.isErase = launchIntent.getBooleanExtra(SecurityHelper.decode(""), false);

		this.forceShuffleFlag = launchIntent.getBooleanExtra(NFilterInputLayout.decodeString(""), false);
		NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+forceShuffleFlag);

		this.initialText = StringUtil.orEmpty(launchIntent.getStringExtra(SecurityHelper.decode("")));

		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+initialText);

		this.displayText = StringUtil.orEmpty(launchIntent.getStringExtra(NFilterInputLayout.decodeString("")));
		this.fieldLabel = StringUtil.orEmpty(launchIntent.getStringExtra(SecurityHelper.decode("")));
		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+fieldLabel);

		this.labelSize = launchIntent.getIntExtra(NFilterInputLayout.decodeString(""), 0);
		this.displayFlags = launchIntent.getIntExtra(SecurityHelper.decode(""), 0);

		this.titleText = StringUtil.orEmpty(launchIntent.getStringExtra(NFilterInputLayout.decodeString("")));

		this.messageColor = StringUtil.orEmpty(launchIntent.getStringExtra(SecurityHelper.decode("")));

		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+messageColor);

		this.layoutStyle = launchIntent.getIntExtra(NFilterInputLayout.decodeString(""), 0);

		this.isLocked = launchIntent.getBooleanExtra(SecurityHelper.decode(""), false);
		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+isLocked);
		// A locked (secure keyboard) launch starts ActivityHelper authentication straight away,
		// before the remaining extras are read.
		if(isLocked) {

			new ActivityHelper(this).authenticate(true);
		}

		this.autoFocusFlag = launchIntent.getBooleanExtra(NFilterInputLayout.decodeString(""), false);

		maxLength = 0;
		// Example: split fields give 13; an extra of "10" gives 10; a missing extra gives 64. A
		// non-numeric extra makes Integer.parseInt throw out of onCreate.
		if (isSplitFields) {
			maxLength = 13;
		} else {
			String strsize = StringUtil.orEmpty(launchIntent.getStringExtra(SecurityHelper.decode("")));

			if(!strsize.equals("")) {
				this.maxLength = Integer.parseInt(strsize);
				NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+maxLength);
			} else {
				this.maxLength = 64;
				NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+maxLength);
			}
		}

		this.isStrictMode = launchIntent.getBooleanExtra(NFilterInputLayout.decodeString(""), false);
		NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+isStrictMode);

		this.showPinPad = launchIntent.getBooleanExtra(SecurityHelper.decode(""), false);
		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+showPinPad);

		this.useNumericKeypad = launchIntent.getBooleanExtra(NFilterInputLayout.decodeString(""), true);
		NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+useNumericKeypad);

		boolean byteFlag = launchIntent.getBooleanExtra(SecurityHelper.decode(""), false);

		this.hasImageButton = launchIntent.getBooleanExtra(NFilterInputLayout.decodeString(""), false);
		// The integrity check runs only when the image button is requested, and byteFlag chooses
		// its fallback when the stored flag can't be read.
		if(this.hasImageButton) runIntegrityCheck(byteFlag);

		String strKeyMode = StringUtil.orEmpty(launchIntent.getStringExtra(SecurityHelper.decode("")));
		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+strKeyMode);
		// An empty extra keeps keyMode at its initial 1; a non-numeric one throws
		// NumberFormatException.
		if(!strKeyMode.equals("")) {
			this.keyMode = Integer.parseInt(strKeyMode);
		}

		this.seperator = StringUtil.orEmpty(launchIntent.getStringExtra(NFilterInputLayout.decodeString("")));
		NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+seperator);

		// Get the plain title text for appearing on NFilter
		this.plainTitleText = StringUtil.orEmpty(launchIntent.getStringExtra(SecurityHelper.decode("")));

		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+plainTitleText);

		this.inputType = launchIntent.getIntExtra(NFilterInputLayout.decodeString(""), 0);
		this.maxCount = launchIntent.getIntExtra(SecurityHelper.decode(""), 0);
		this.gravity   = launchIntent.getIntExtra(NFilterInputLayout.decodeString(""), 3);
		this.maskEnabled = launchIntent.getBooleanExtra(SecurityHelper.decode(""), false);
		this.lastNumEnabled = launchIntent.getBooleanExtra(NFilterInputLayout.decodeString(""), false);
		this.fixedImage = launchIntent.getParcelableExtra(SecurityHelper.decode(""));
		this.fixedText = StringUtil.orEmpty(launchIntent.getStringExtra(NFilterInputLayout.decodeString("")));

		NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+fixedText);

		this.splitter = StringUtil.orEmpty(launchIntent.getStringExtra(SecurityHelper.decode("")));

		this.splitPattern = StringUtil.orEmpty(launchIntent.getStringExtra(NFilterInputLayout.decodeString("")));

		this.maskFlag = launchIntent.getBooleanExtra(SecurityHelper.decode(""), false);

		this.subTitleText = launchIntent.getStringExtra(NFilterInputLayout.decodeString(""));

		this.leftButtonText = launchIntent.getStringExtra(SecurityHelper.decode(""));

		this.closeButtonText = launchIntent.getStringExtra(NFilterInputLayout.decodeString(""));

		this.retryCount = launchIntent.getIntExtra(SecurityHelper.decode(""), 0);

		this.inputInterTime = launchIntent.getIntExtra(NFilterInputLayout.decodeString(""), 0);

		NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+subTitleText);
		NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+leftButtonText);
		NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+closeButtonText);

		this.errorCode = launchIntent.getIntExtra(SecurityHelper.decode(""), 0);

		this.isWindowTouchable = launchIntent.getBooleanExtra(NFilterInputLayout.decodeString(""), false);

		this.typefaceName = launchIntent.getStringExtra(SecurityHelper.decode(""));

		this.screenTheme = launchIntent.getIntExtra(NFilterInputLayout.decodeString(""), 0);

		this.closeBtnLeftMargin = launchIntent.getIntExtra(SecurityHelper.decode(""), 0);

		this.closeBtnRightMargin = launchIntent.getIntExtra(NFilterInputLayout.decodeString(""), 0);

		this.padding = launchIntent.getIntExtra(SecurityHelper.decode(""), 16);

		this.isStandardKeypad = launchIntent.getBooleanExtra(NFilterInputLayout.decodeString(""), true);
		this.isAllowRetry = launchIntent.getBooleanExtra(SecurityHelper.decode(""), true);
		this.optionMap = (HashMap)launchIntent.getSerializableExtra(NFilterInputLayout.decodeString(""));

		this.token = launchIntent.getStringExtra(SecurityHelper.decode(""));
		this.params = launchIntent.getStringArrayExtra(NFilterInputLayout.decodeString(""));
		this.byteParams = launchIntent.getStringArrayExtra(SecurityHelper.decode(""));
		this.inputFontSize = launchIntent.getFloatExtra(NFilterInputLayout.decodeString(""), 0.0F);
		this.debugModeFlag = launchIntent.getBooleanExtra(SecurityHelper.decode(""), false);
		this.encryptedFlag = launchIntent.getBooleanExtra(NFilterInputLayout.decodeString(""), false);
		this.isNewToken = launchIntent.getBooleanExtra(SecurityHelper.decode(""), true);
		this.shaAlgorithm = launchIntent.getStringExtra(NFilterInputLayout.decodeString(""));
		this.shaSeed = launchIntent.getStringExtra(SecurityHelper.decode(""));
		this.sfi = StringUtil.orEmpty(launchIntent.getStringExtra(NFilterInputLayout.decodeString("")));

		// Each key setter sits in its own try with an empty catch, so a bad key value skips that
		// setter instead of ending onCreate. The order is seed string, then seed bytes, then
		// algorithm. If the byte-array extra is absent, seed is null and the exception from
		// seed.length is swallowed, so setKey is skipped.
		ConfigBuilder configInfo = new ConfigBuilder();
		try {
			if(!seedStr.equals("")) configInfo.setKeyValueByType(seedStr);
		}catch(Exception e){}

		try {
			if(!(seed.length == 0) && seed != null) configInfo.setKey(seed);
		}catch(Exception e){}

		try {
			if(!keyAlgo.equals("")) configInfo.setKeyValueByType(keyAlgo);
		}catch(Exception e){}

		if(initString != null) {
			configInfo.setByteMessage(initString.getBytes());
		}

		configInfo.setInitChgFlag(initDelSaveFlag);

		// Split-field input always uses 13, the same value given to maxLength above.
		if(this.isSplitFields) {
			configInfo.setSize(13);
		} else {
			configInfo.setSize(this.maxLength);
		}
		configInfo.setUseSeperator(this.isSplitFields);
		configInfo.setForceKey(SecurityHelper.decode(""));
		configInfo.setCipherType(keyMode);
		configInfo.setFixed(this.maskFlag);

		configInfo.setButtonText(this.subTitleText);
		configInfo.setCloseText(this.leftButtonText);
		configInfo.setCloseText(this.closeButtonText);
		configInfo.setWindowTouchable(this.isWindowTouchable);
		configInfo.setSecureEntry(this.isSecureEntry);
		configInfo.setAllowRetry(this.isAllowRetry);

		// A zero retry count, closing time or error id leaves the ConfigBuilder default in place.
		if(this.retryCount != 0) {
			configInfo.setRetryCount(this.retryCount);
		}

		// NOTE : set closing time
		if(this.inputInterTime != 0) {
			configInfo.setClosingTime(this.inputInterTime);
		}

		if(this.errorCode != 0) {
			configInfo.setErrorResID(this.errorCode);
		}

		configInfo.setFontSize(this.inputFontSize);
		configInfo.setOtherOptions(this.optionMap);
		configInfo.setToken(this.token);
		configInfo.setParams(this.params);
		configInfo.setByteParams(this.byteParams);
		configInfo.setDebugModeFlag(this.debugModeFlag);
		configInfo.setEncryptedMessage(this.sfi);
		configInfo.setEncryptedFlag(this.encryptedFlag);
		configInfo.setNewToken(this.isNewToken);
		configInfo.setSHA(this.shaAlgorithm);
		configInfo.setSHASeed(this.shaSeed);

		// NOTE : Check the custom screen layout related values
		if(useExtraOrientationFlag){
			filterConfig = new ScreenGrid(this, useExtraOrientationFlag, extraOrientation, extraField);
		}else {

			if(screenTheme == 0) {

				// NOTE : Use device related values
				filterConfig = new ScreenGrid(this);

			}else{

				// NOTE : Use theme related values
				filterConfig = new ScreenGrid(this, screenTheme);

			}
		}

		int sdkVersion = NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);
		// This is width plus height, not width alone. For example, a 1080 by 1920 grid gives 3000,
		// which passes the 2080 threshold.
		int totalDeviceWidth = filterConfig.getWidth() + filterConfig.getHeight();

		// On release versions 3 to 5 with one of two size labels, the grid is 4 by 5, or 8 by 10
		// for a non-standard keypad on a large screen. Every other case uses 4 by 4, with mode 7
		// when the default layout is used and the label matches.
		if((sdkVersion == 3 || sdkVersion == 4 || sdkVersion == 5) &&
			    (filterConfig.getSizeLabel().equals(NFilterInputLayout.decodeString(""))||
			    		filterConfig.getSizeLabel().equals(SecurityHelper.decode("")))) {

			filterConfig.setGrid(4, 5);

			if(!isStandardKeypad && totalDeviceWidth > 2080) {
				filterConfig.setGrid(8, 10);
			}

		} else {
			if(useDefaultLayout && filterConfig.getSizeLabel().equals(NFilterInputLayout.decodeString(""))) {
				filterConfig.setMode(7);
			}
			filterConfig.setGrid(4, 4);
		}
		// An existing handler is reused only when a new token is not requested. Its settings are
		// then refreshed; otherwise a new ActionHost is built from configInfo.
		if (!isNewToken && sessionHandler != null){
			sessionHandler.onSettingsChanged(this.filterConfig);
		}else {

			sessionHandler = new ActionHost(this, packageName, configInfo);

		}
		// An unsupported grid stops onCreate before the listener is registered and before
		// onConfigurationChanged runs, so the input layout is never built.
		if(!sessionHandler.isSupported(this.filterConfig)) {
			return;
		}
		sessionHandler.registerListener();

		// The bottom container is made visible but transparent and non-clickable, and one of its
		// children is hidden.
		View mainBottomView = findViewById(getResources().getIdentifier(SecurityHelper.decode(""), NFilterInputLayout.decodeString(""), packageName));

		mainBottomView.setVisibility(View.VISIBLE);
		mainBottomView.setBackgroundColor(0);
		mainBottomView.setClickable(false);

	    mainBottomView.findViewById(getResources().getIdentifier(SecurityHelper.decode(""), NFilterInputLayout.decodeString(""), packageName)).setVisibility(View.GONE);

		// Calling this directly makes the first display go through the same layout path as a
		// rotation.
		onConfigurationChanged(getResources().getConfiguration());

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		NFilterLOG.i(NFilterInputLayout.decodeString(""), SecurityHelper.decode("")+newConfig.orientation);

		// Queued masking messages are dropped before the layout is rebuilt. The null check is
		// needed because finish and onDestroy null the handler.
		if ( this.handler != null ) {
			handler.removeMessages(100);
	    	handler.removeMessages(200);
	    }

		setUpNFilterListener();

		// The mode is recalculated on every configuration change: 7 for the default layout with a
		// matching size label, otherwise 0. The grid is then configured with the new orientation
		// or reset.
		if(this.useDefaultLayout && filterConfig.getSizeLabel().equals(NFilterInputLayout.decodeString(""))) {
			filterConfig.setMode(7);
		} else {
			filterConfig.setMode(0);
		}
		if(useExtraOrientationFlag) {
			filterConfig.configure("", newConfig.orientation);
		}else{
			filterConfig.reset(SecurityHelper.decode(""));
		}

		// Undefined or square orientations leave the grid as configured above without applying any
		// keypad layout.
		switch(newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			applyPortraitLayout();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			applyLandscapeLayout();
			break;
		default:
			break;
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds the on-screen text from the decrypted input. Worked examples: keyMode 1 with "abc"
	 * shows "••c"; keyMode 4 with "123456789" shows "123456••9"; keyMode 4 with exactly seven
	 * characters shows all seven, while keyMode 5 masks from seven characters on. While deleting,
	 * modes 4 and 5 show the first six and then only bullets.
	 */
	@Override
	public void onNFilterClick(NFilterTO nFilterTO) {

		this.plainLength = nFilterTO.getPlainLength();
		this.plainData = nFilterTO.getPlainData();
		this.plainNormalData = nFilterTO.getPlainNormalData();
		this.isDeleting = nFilterTO.isDeleting();

		this.fieldNameBytes = nFilterTO.getFieldName();

		byte[] tempData = null;
		String output = "";

		if(this.plainData != null) {

			// Pending masking messages from the previous keystroke are cancelled before new text
			// is shown. This line and the delayed sends below use handler without a null check.
			handler.removeMessages(100);
			handler.removeMessages(200);

			tempData = NFilterUtils.getInstance().nSaferDecryptWithBase64(this.plainData);

			if(this.keyMode != 2 && !this.isDeleting) {
				if(this.keyMode == 0) {
					output = new String(tempData);
				} else if(this.keyMode == 4) {
					if(this.plainLength <= 7) {
						output = new String(tempData);
					} else {
						output = new String(tempData, 0, 6);
						for(int i = 0; i < this.plainLength; i++) {
							if(i > 5) {
								output += (i == this.plainLength - 1 ? new String(tempData, this.plainLength - 1, 1) : Character.toString('\u2022'));
							}
						}
					}
				} else if(this.keyMode == 5) {
					if(this.plainLength < 7) {
						output = new String(tempData);
					} else {
						output = new String(tempData, 0, 6) + NFilterInputLayout.decodeString("");
						for(int i = 0; i < this.plainLength; i++) {
							if(i > 5) {
								output += (i == this.plainLength - 1 ? new String(tempData, this.plainLength - 1, 1) : Character.toString('\u2022'));
							}
						}
					}
				} else if(this.plainLength == 1) {
					output = new String(tempData);
				} else if(this.keyMode == 0) {
					output = new String(tempData, this.plainLength - 1, 1);
				} else if(this.keyMode == 1) {
					// Mask everything but the last character
					for(int i = 0; i < this.plainLength; i++) {
						output += (i == this.plainLength - 1 ? new String(tempData, this.plainLength - 1, 1) : Character.toString('\u2022'));
					}
				} else {
					// Any other mode value shows nothing at all.
					output = "";
				}
			} else if(this.keyMode == 4 && this.isDeleting || this.keyMode == 5 && this.isDeleting) {

				if(this.plainLength < 7) {
					output = new String(tempData);
				} else {
					if(this.keyMode == 5) {
						output = new String(tempData, 0, 6) + SecurityHelper.decode("");
					} else {
						output = new String(tempData, 0, 6);
					}
					for(int i = 0; i < this.plainLength; i++) {
						if(i > 5) {
							output += Character.toString('\u2022');
						}
					}
				}
			} else {
				// NOTE :Default Operation
				for(int i = 0; i < this.plainLength; i++) {
					output += Character.toString('\u2022');
				}
			}

		}else {

			// With no plain data there is nothing to decrypt, so the length alone drives the
			// bullets and nothing is left to clear at the end.
			for(int i = 0; i< this.plainLength; i++){

				output += Character.toString('\u2022');

			}

			tempData = null;

		}

		this.aesEncData = nFilterTO.getAESEncData();
		this.encData    = nFilterTO.getEncData();
		this.dummyData  = nFilterTO.getDummyData();

		// NOTE : Multi-item input sequence
		if(this.splitPattern != null && !this.splitPattern.equals("")){
			String[] views = splitDigits(output, "", maxLength);
			if(views != null) {
				for(int i = 0; i < views.length; i++) {
					NFilterLayout.inputFields[i].setText(views[i]);
				}
			}
		}else{

			if(this.splitter != null && !this.splitter.equals("")){
				// Set the texts on multi-item display fields
				String[] views = splitDigits(output, "", maxLength);
				if(views != null) {
					for(int i = 0; i < views.length; i++) {
						if(NFilterLayout.inputFields[i] != null){
							NFilterLayout.inputFields[i].setText(views[i]);
						}

					}
				}

			}else{

				// Two-field input: views[0] goes to the first field and views[1] to the second.
				// While the second is empty, focus moves to it once the first holds six
				// characters, and the cursor is kept at the end of the active field.
				if(this.isSplitFields) {

					String[] views = splitDigits(output, SecurityHelper.decode(""), 2);
					NFilterLayout.editText.setText(views[0]);
					NFilterLayout.editTextSecond.setText(views[1]);

					if(views[1].equals("")) {
						if(this.autoFocusFlag) {
							NFilterLayout.editText.requestFocus();
							NFilterLayout.editText.setClickable(false);
						}

						if(views[0].length() == 6) {
							NFilterLayout.editTextSecond.requestFocus();
						}
						NFilterLayout.editText.setSelection(views[0].length());

					} else {

						if(this.autoFocusFlag) {
							NFilterLayout.editTextSecond.requestFocus();
							NFilterLayout.editTextSecond.setClickable(false);
						}

						if(views[1].length() == 0) {
							NFilterLayout.editText.requestFocus();
						}

						NFilterLayout.editTextSecond.setSelection(views[1].length());
					}

					// After 2 seconds, message 100 is queued for any input and message 200 only
					// for more than seven characters, so the second field gets its own delayed
					// step.
					if(this.plainLength != 0 )	handler.sendEmptyMessageDelayed(100, 2000L);

					if(this.plainLength > 7 )	handler.sendEmptyMessageDelayed(200, 2000L);

				} else {

					NFilterLayout.editText.setText(output);

					// For keyMode 5 the cursor goes one position past plainLength once more than
					// seven characters are entered. Exactly seven falls to the general branch,
					// which puts the cursor at the end of output.
					if (this.keyMode == 5 && this.plainLength <7) {
						NFilterLayout.editText.setSelection(this.plainLength);
					} else if(this.keyMode == 5 && this.plainLength >7){

						NFilterLayout.editText.setSelection(this.plainLength+1);
						handler.sendEmptyMessageDelayed(100, 2000L);
					}else{
						NFilterLayout.editText.setSelection(output.length());

						// In mode 0 the text is never queued for delayed masking, since it is
						// meant to stay visible.
						if(output.length() > 0 && this.keyMode != 0) {
							handler.sendEmptyMessageDelayed(100, 2000L);
						}
					}
				}
			}
		}

		// Clear raw message
		if(tempData != null){
			for(int i = 0; i < tempData.length; i++) {
				tempData[i] = 0;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// getIntent returns the launch intent, so the code 110 is written into that same intent
		// before it is returned with RESULT_CANCELED.
		Intent resultIntent = getIntent();
		resultIntent.putExtra(SecurityHelper.decode(""), 110);
		setResult(Activity.RESULT_CANCELED, resultIntent);

		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Views are recycled first. Queued masking messages are then removed so they can't touch
		// destroyed views, and the receiver registered in onCreate is unregistered.
		ViewUtils.recycleView(getWindow().getDecorView());
		if ( handler != null ){
			handler.removeMessages(100);
	    	handler.removeMessages(200);
	    	handler = null;
		}
		unregisterActionReceiver();

		super.onDestroy();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}


	private void registerActionReceiver() {
		IntentFilter intentFilter = new IntentFilter(NFilterInputLayout.decodeString(""));
		// From API 33, a runtime receiver must say whether it is exported; RECEIVER_NOT_EXPORTED
		// limits delivery to broadcasts from within the app.
		if (Build.VERSION.SDK_INT >= 33) registerReceiver(myReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
		else registerReceiver(myReceiver, intentFilter);
	}

	private void unregisterActionReceiver() {
		// Pairs with registerActionReceiver. unregisterReceiver throws IllegalArgumentException if
		// the receiver was never registered.
		unregisterReceiver(myReceiver);
	}

	/**
	 * Has two modes. Example for the first: "12345678" gives "123456" and "78", and "123" gives
	 * "123" and "". In the other mode, "ab" with size 4 gives "a", "b", "", "", because the
	 * out-of-range substring exception is caught. Items are UTF-16 chars, so surrogate pairs would
	 * be split.
	 */
	private String[] splitDigits(String msg, String delim, int size) {
		int length = msg.length();
		if(delim.equals(NFilterInputLayout.decodeString(""))) { // first six characters and the rest

			String[] view = new String[2];

			if(length <= 6) {
				view[0] = msg;
				view[1] = "";

			} else {
				view[0] = msg.substring(0, 6);
				view[1] = msg.substring(6);
			}

			return view;
		} else { // one character per item

			String[] views = new String[size];

			for(int i = 0; i < size; i++) {
				try {

					views[i] = msg.substring(i, i + 1);
				} catch(StringIndexOutOfBoundsException  e) {
					views[i] = "";
				}
			}
			return views;
		}
	}

	public void setLocale(String lang) {

		// Changes the JVM-wide default locale and the base context resources. The Configuration is
		// freshly built, so only its locale is set.
		Locale myLocale = new Locale(lang);
		Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }


	@Override
	public void clearMetaKeyState(View view, Editable editable, int states) {

	}

	@Override
	public int getInputType() {
		// Zero is InputType.TYPE_NULL, which reports this listener as having no text input type.
		return 0;
	}

	@Override
	public boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent event) {

		// Returning true marks every key event as handled, so no key press edits the bound text
		// through this listener.
		return true;
	}

	@Override
	public boolean onKeyOther(View view, Editable editable, KeyEvent event) {

		return true;
	}

	@Override
	public boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent event) {
		return true;
	}


	public void runIntegrityCheck(boolean defaultCheck) {

		// Validity defaults to true. If reading the stored flag fails, defaultCheck decides the
		// result: true saves true and continues, false stops the check.
		boolean isValid = true;

		BooleanFileStore fStorage = null;
		try {
			fStorage = new BooleanFileStore(this);
			isValid = fStorage.loadBoolean();
			NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+isValid);
		}catch(Exception e) {

			NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString(""));

			if(defaultCheck) {
				fStorage.saveBoolean(true);
				NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+true);
			}else {
				NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+false);
				isValid = false;
			}

		}

		NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+isValid);
		if(!isValid) return;

		NetworkInfoProvider intgTarget = new NetworkInfoProvider();

		// A non-null map of connection parameters is shown in a ToggleDialog; a null map shows
		// nothing.
		Map<String , String> params = intgTarget.getConnectionParams(this);

		if(params != null) {
			ToggleDialog suspiciousDialog = new ToggleDialog(this, "");
			suspiciousDialog.showMessageDialog(params);
		}

	}

	private void applyPortraitLayout() {

		// Same release-version and size-label test as onCreate. Numeric keypads get a 3 by 4 grid
		// (6 by 12 above 2080) and a scaled layout. Otherwise the grid is 3 by 8 (6 by 16), two
		// views are hidden, and positioning is left to a posted runnable.
		int sdkVersion = NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);
		int totalDeviceWidth = filterConfig.getWidth() + filterConfig.getHeight();

		NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+sdkVersion);

		if((sdkVersion == 3 || sdkVersion == 4 || sdkVersion == 5) &&
			    (filterConfig.getSizeLabel().equals(SecurityHelper.decode(""))||
			    		filterConfig.getSizeLabel().equals(NFilterInputLayout.decodeString("")))) {

			if(useNumericKeypad){

				filterConfig.setGrid(3, 4);

				if(!isStandardKeypad && totalDeviceWidth > 2080) {
					filterConfig.setGrid(6, 12);	// NOTE : Dynamically adjust edit field weight value
				}
				NFilterLayout.layoutScaled(filterConfig.getGridUnit());
			}else{
				filterConfig.setGrid(3, 8);
				if(!isStandardKeypad && totalDeviceWidth > 2080) {

					filterConfig.setGrid(6, 16);	// NOTE : Dynamically adjust edit field weight value
				}

				fixedBottomView = findViewById(getResources().getIdentifier(SecurityHelper.decode(""), NFilterInputLayout.decodeString(""), packageName));

				findViewById(getResources().getIdentifier(SecurityHelper.decode(""), NFilterInputLayout.decodeString(""), packageName)).setVisibility(View.INVISIBLE);
				findViewById(getResources().getIdentifier(SecurityHelper.decode(""), NFilterInputLayout.decodeString(""), packageName)).setVisibility(View.INVISIBLE);

				// post queues the runnable on the UI thread message queue, so it runs after the
				// current layout work instead of in this call.
				fixedBottomView.post(new LocationRunnable(this));

			}

		} else {

			// A density of 160 dpi is the Android mdpi baseline; only that density with this label
			// gets the compact layout here.
			if (filterConfig.getSizeLabel().equals(SecurityHelper.decode("")) && filterConfig.getDensityDpi() == 160) {

				NFilterLayout.layoutCompact(filterConfig.getGridUnit());
			} else {

				NFilterLayout.layoutNormal(filterConfig.getGridUnit());
			}

		}
		// This runs after the branch above, so for this label the compact layout overrides
		// whatever layout was just applied.
		if(filterConfig.getSizeLabel().equals(NFilterInputLayout.decodeString(""))){

			NFilterLayout.layoutCompact(filterConfig.getGridUnit());

		}

		// The session handler is checked again against the grid as just changed.
		sessionHandler.isSupported(this.filterConfig);
	}


	/**
	 * The landscape counterpart of applyPortraitLayout: numeric keypads get 3 by 6 (6 by 12 above
	 * 2080) and a scaled layout, and other keypads get 3 by 8 (6 by 16) with a posted
	 * PositionRunnable.
	 */
	private void applyLandscapeLayout() {

		int sdkVersion = NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);
		int totalDeviceWidth = filterConfig.getWidth() + filterConfig.getHeight();

		NFilterLOG.i(SecurityHelper.decode(""), NFilterInputLayout.decodeString("")+sdkVersion);

		if((sdkVersion == 3 || sdkVersion == 4 || sdkVersion == 5) &&
			    (filterConfig.getSizeLabel().equals(SecurityHelper.decode(""))||
			    		filterConfig.getSizeLabel().equals(NFilterInputLayout.decodeString("")))){

			if(useNumericKeypad){

				filterConfig.setGrid(3, 6);

				if(!isStandardKeypad&&totalDeviceWidth > 2080) {
					filterConfig.setGrid(6, 12);	// NOTE : Dynamically adjust edit field weight value
				}

				NFilterLayout.layoutScaled(filterConfig.getGridUnit());

			}else{

				filterConfig.setGrid(3, 8);

				if(!isStandardKeypad&&totalDeviceWidth > 2080) {
					filterConfig.setGrid(6, 16);	// NOTE : Dynamically adjust edit field weight value
				}

				fixedBottomView = findViewById(getResources().getIdentifier(SecurityHelper.decode(""), NFilterInputLayout.decodeString(""), packageName));

				findViewById(getResources().getIdentifier(SecurityHelper.decode(""), NFilterInputLayout.decodeString(""), packageName)).setVisibility(View.INVISIBLE);
				findViewById(getResources().getIdentifier(SecurityHelper.decode(""), NFilterInputLayout.decodeString(""), packageName)).setVisibility(View.INVISIBLE);

				fixedBottomView.post(new PositionRunnable(this));

			}
		} else {

			// Both paths switch to the horizontal layout; one size label also resizes it to the
			// layout's rootWidth.
			if(filterConfig.getSizeLabel().equals(SecurityHelper.decode(""))){
				NFilterLayout.layoutHorizontal();
				NFilterLayout.layoutForWidth(NFilterLayout.rootWidth);
			}else{
				NFilterLayout.layoutHorizontal();
			}

		}

		// Re-checks the session handler against the landscape grid.
		sessionHandler.isSupported(this.filterConfig);

	}

}
