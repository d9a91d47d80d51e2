/*
 * Builds and drives a randomized on-screen keypad inside a container view: it finds the key
 * buttons and function buttons by resource name, gives each key a row/column tag, draws its image
 * from one of four code tables chosen by the current mode, and randomly widens one side margin of
 * some keys. Key entries live in valueBuffer and stringBuffer, with bufferIndex marking the last
 * filled slot; code outside the class reaches these through the static accessors at the end.
 * sendKeyEvents turns the buffer into one NFilterTO per registered listener. isSupported must run
 * first, because it sets container2, the button sizes and the bindings that changeMode,
 * onSettingsChanged and the tooltip methods rely on.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Debug;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.command.view.NFilterToolTipView;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

import java.security.SecureRandom;
import java.util.Arrays;

public class KeypadButtonPanel extends RendererBase
{
	/**
	 * Table for the mode that starts in `mode`, with four rows of 10, 10, 9 and 7 entries, indexed
	 * by a button tag's row and column; the five-argument refreshButtons also builds key image
	 * names from this table in every non-shift mode.
	 */
	private final String[][] normalCodes;

	/**
	 * Table used in the second mode when altLayout is false.
	 */
	private final String[][] fallbackCodes;
	
	/**
	 * Table used in the second mode when altLayout is true.
	 */
	private final String[][] alternateCodes;

	/**
	 * Table used in the shift mode, the constant starting -7938…, in labelToBytes and changeMode.
	 */
	private final String[][] shiftCodes;
	
	/**
	 * Pool of 28 strings that buildDummyData draws from, one pick per buffered entry.
	 */
	private final String[] randomChars;
	
	/**
	 * One generator shared by all instances, used for the side on which margin is added and for
	 * dummy-data picks.
	 */
	private static final SecureRandom randomSource = new SecureRandom();
	
	private int buttonHeight = 0;
	private int buttonWidth = 0;
	private int buttonSpacing = 0;
	/**
	 * Capacity of both input buffers; the 64 is replaced by the config value in either constructor
	 * before the buffers are allocated.
	 */
	private int keyCount = 64;
	/**
	 * Passed as the third argument of computeSpacing; nothing in this class assigns it after zero.
	 */
	private int maxExtent = 0; 
	/**
	 * Base64 text joined with encodedSuffix between the first key and the ciphertext when direct
	 * encryption is off, in the order suffix then prefix.
	 */
	private String encodedPrefix;
	private String encodedSuffix;
	/**
	 * Read and written only through isBusy and setBusy.
	 */
	private boolean busy = false;
	/**
	 * Holds entries 0 through bufferIndex; sendKeyEvents copies exactly that span.
	 */
	private byte[] valueBuffer = null;
	private String[] stringBuffer = null;
	/**
	 * Index of the last filled slot, so -1 means empty and bufferIndex + 1 is the entry count.
	 */
	private int bufferIndex = -1;
	/**
	 * When true, sendKeyEvents also places the Base64 plain data in the plain-normal field.
	 */
	private boolean useNormalData = false;
	/**
	 * Copied into every non-empty NFilterTO; onReady sets it when the delete option is non-zero.
	 */
	private boolean deleting = false;
	/**
	 * The mode toggle key, assigned in bindButtons; changeMode swaps its image, so bindButtons
	 * must run before any mode change.
	 */
	private ImageButton toggleButton = null;
	private String tooltipText = "";
	/**
	 * Current mode, one of the long constants tested throughout; the starting value selects
	 * normalCodes.
	 */
	private long mode = -4249568308525616876L;
	/**
	 * Chooses alternateCodes over fallbackCodes in the second mode and changes the image-name
	 * fallback in refreshButtons.
	 */
	private boolean altLayout = false;
	private NFilterToolTipView toolTipView = null;
	/**
	 * Root for every findViewById lookup, set by initToolTip or directly in isSupported.
	 */
	private ViewGroup container2 = null;
	/**
	 * One value of this token hides skipButton in bindButtons.
	 */
	private long configToken = 2986451623921606016L;
	/**
	 * Static, so every instance shares it, but setupButton replaces it with a new object on each
	 * call, so each key ends up with its own parameters.
	 */
	private static LinearLayout.LayoutParams sharedLayoutParams;
	/**
	 * Static: set from the first 2dp margin seen by any instance and kept afterwards; it is only
	 * logged.
	 */
	private static int baseMargin;
	private boolean marginLogged = false;
	/**
	 * Stored by changeMode; when true, refreshButtons clears the buffer and reports an empty entry
	 * after redrawing.
	 */
	private boolean refreshOnReset;
	
	/**
	 * Stays null unless gestures are enabled, in which case bindButtons creates it.
	 */
	private GestureDetector gestureDetector; 
	private GestureDetector.OnGestureListener gestureListener;
	private GestureDetector.OnDoubleTapListener doubleTapListener;		
	
	/**
	 * Fills the four 4-row code tables and the dummy pool, Base64-encodes the two strings, creates
	 * the gesture listeners and copies the config values. Both buffers are allocated last, so
	 * their length equals the configured key count; a count of 0 gives zero-length buffers.
	 */
	public KeypadButtonPanel(Context context, ConfigBuilder config) {
		super(context, config);

		normalCodes = new String[][] {
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")},
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")},
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")},
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")}};
		fallbackCodes = new String[][] {
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")},
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")},
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")},
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")}};
		alternateCodes = new String[][] {
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")},
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")},
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")},
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")}};
		shiftCodes = new String[][] {
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")},
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")},
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")},
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")}};
		randomChars = new String[] {
				ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""),
				ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""),
				ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")};
		encodedPrefix = NFilterUtils.getInstance().base64Encode(ViewUtils.decodeString("").getBytes());
		encodedSuffix = NFilterUtils.getInstance().base64Encode(KeyManager.xorDecodeKey("").getBytes());
		
		gestureListener = new IgGestureListener(this);
		doubleTapListener = new IgDoubleTapListener(this);
		// 36 slots, one for each key that refreshButtons lays out: 10 + 10 + 9 + 7.
		buttons = new NFilterButton[36];
		
		keyCount = config.getKeyCount();
		useNormalData = config.isUseNormalData();
		this.refreshOnReset = false;
		configToken = config.getConfigToken();
		altLayout = config.isAltLayout();
		// The local shadows the field but holds the same value just read from config.
		int keyCount = this.keyCount;
		valueBuffer = new byte[keyCount];
		stringBuffer = new String[keyCount];
	}
	
	/**
	 * Does the same setup as the other constructor, except that packageName is handed to the
	 * superclass.
	 */
	public KeypadButtonPanel(Context context, String packageName, ConfigBuilder config) {
		super(context, packageName, config);

		normalCodes = new String[][] {
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")},
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")},
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")},
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")}};
		fallbackCodes = new String[][] {
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")},
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")},
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")},
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")}};
		alternateCodes = new String[][] {
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")},
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")},
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")},
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")}};
		shiftCodes = new String[][] {
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")},
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")},
				{KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")},
				{ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")}};
		randomChars = new String[] {
				KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""),
				KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""),
				KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")};
		encodedPrefix = NFilterUtils.getInstance().base64Encode(KeyManager.xorDecodeKey("").getBytes());
		encodedSuffix = NFilterUtils.getInstance().base64Encode(ViewUtils.decodeString("").getBytes());
		
		gestureListener = new IgGestureListener(this);
		doubleTapListener = new IgDoubleTapListener(this);
		buttons = new NFilterButton[36];
		
		keyCount = config.getKeyCount();
		useNormalData = config.isUseNormalData();
		this.refreshOnReset = false;
		configToken = config.getConfigToken();
		altLayout = config.isAltLayout();
		int keyCount = this.keyCount;
		valueBuffer = new byte[keyCount];
		stringBuffer = new String[keyCount];
	}

	/**
	 * Wires the function keys. It needs container2 and the size fields set first, as
	 * layoutFromConfig leaves them. Only the signature button may be absent from the layout; every
	 * other lookup result is used directly.
	 */
	private void bindButtons() {
		// Created only when gestures are enabled; in that case the toggle key below gets a touch
		// listener and no click listener.
		if(settings.isGestureEnabled()) {
			gestureDetector = new GestureDetector(context, gestureListener);
			gestureDetector.setOnDoubleTapListener(doubleTapListener);
		}
		
		// Width is one cell plus buttonSpacing, which isSupported and layoutFromConfig set to half
		// a cell: with a 80 px cell and 40 px half, the key is 120 px wide.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth+buttonSpacing, buttonHeight);

		ImageButton lang = (ImageButton) container2.findViewById(resources.getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName));
		LinearLayout.LayoutParams norParam = (LinearLayout.LayoutParams)lang.getLayoutParams();
		// New parameters start with zero margins, so the right margin from the inflated layout is
		// carried over.
		layoutParams.rightMargin = norParam.rightMargin;
		
		lang.setLayoutParams(layoutParams);
		lang.setContentDescription(ViewUtils.decodeString(""));
		lang.setOnClickListener(new LangClickListener(this));
		lang.setOnLongClickListener(new RepeatLongClickListener(this));
		lang.setOnTouchListener(new LangTouchListener(this));
		
		ImageButton backspace = (ImageButton) container2.findViewById(resources.getIdentifier(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), packageName));
		// Backspace keeps its own layout parameters and only its height is changed.
		layoutParams = (LinearLayout.LayoutParams) backspace.getLayoutParams();
		layoutParams.height = buttonHeight;
		backspace.setLayoutParams(layoutParams);
		backspace.setContentDescription(KeyManager.xorDecodeKey(""));
		backspace.setOnClickListener(new IgClickListener(this));
		
		ImageButton btnSignature = (ImageButton) container2.findViewById(resources.getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName));
		if(btnSignature != null) {
			// keypadEnabled decides whether the signature button is shown and wired or removed
			// from layout.
			if (keypadEnabled) {
				btnSignature.setVisibility(View.VISIBLE);
				layoutParams = (LinearLayout.LayoutParams) btnSignature.getLayoutParams();
				layoutParams.height = buttonHeight;
				btnSignature.setLayoutParams(layoutParams);
				btnSignature.setContentDescription(ViewUtils.decodeString(""));
				btnSignature.setOnClickListener(new KeypadClickListener2(this));
			} else {
				btnSignature.setVisibility(View.GONE);
			}
		}

		toggleButton = (ImageButton) container2.findViewById(resources.getIdentifier(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), packageName));
		// lang now holds the parameters made above, so the toggle key gets the same size and the
		// same carried-over right margin.
		LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams)lang.getLayoutParams();

		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(buttonWidth+buttonSpacing, buttonHeight);
		param2.rightMargin = param1.rightMargin;
		
		toggleButton.setLayoutParams(param2);
		toggleButton.setContentDescription(KeyManager.xorDecodeKey(""));
		if(!settings.isGestureEnabled()) {
			toggleButton.setOnClickListener(new ToggleStateClickListener(this));
		} else {
			toggleButton.setOnTouchListener(new IgTouchListener(this));
		}

		ImageButton fill = (ImageButton) container2.findViewById(resources.getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName));
		fill.setContentDescription(ViewUtils.decodeString(""));
		// The height is changed on the existing object, but setLayoutParams is only called when
		// the key stays visible.
		LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams)fill.getLayoutParams();
		Params.height = buttonHeight;

		// 2: 숫자패드
		int KeyPadType=settings.getKeyPadType();
		// Type 2 is the number pad, as noted above, and it drops the fill key.
		if (KeyPadType!=2) {
			fill.setLayoutParams(Params);
			fill.setOnClickListener(new InputClickListener(this));
		} else{
			fill.setVisibility(View.GONE);
		}

		ImageButton skipButton = (ImageButton) container2.findViewById(resources.getIdentifier(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), packageName));
		skipButton.setContentDescription(KeyManager.xorDecodeKey(""));
		Params = (LinearLayout.LayoutParams)skipButton.getLayoutParams();
		Params.height = buttonHeight;
		// && binds tighter than ||, so the key hides when the pad is type 2 with a non-zero call
		// type, or when configToken matches whatever the pad type: type 1 with the matching token
		// also hides it.
		if (KeyPadType == 2 && settings.getCallType() != 0 || configToken == 4634733121445232331L) {
			skipButton.setVisibility(View.GONE);
		} else {
			skipButton.setLayoutParams(Params);
			skipButton.setOnClickListener(new IgHideClickListener(this));
		}

		ImageButton okButton = (ImageButton) container2.findViewById(resources.getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName));
		okButton.setContentDescription(ViewUtils.decodeString(""));
		Params = (LinearLayout.LayoutParams)okButton.getLayoutParams();
		Params.height = buttonHeight;
		// The OK key is hidden on the number pad; otherwise it gets a tag and shares
		// InputClickListener with the fill key.
		if(KeyPadType==2){
			okButton.setVisibility(View.GONE);
		}else{
			okButton.setLayoutParams(Params);
			okButton.setTag(KeyManager.xorDecodeKey(""));
			okButton.setOnClickListener(new InputClickListener(this));
		}
	}
	
	/**
	 * Builds a drawable name from a prefix picked by mode, and by index up to 9 or above 9 in the
	 * first two modes, plus a lowercase suffix. getIdentifier returns 0 when no drawable has that
	 * name.
	 */
	private int resolveDrawableId(View v, int index) {
		String imgName;
		if (mode == -4249568308525616876L) {
			if (index<=9) {
				imgName = ViewUtils.decodeString("");
			} else {
				imgName = KeyManager.xorDecodeKey("");
			}
		} else if (mode == -6247240307665525874L) {
			if (altLayout) {
				if (index<=9) {
					imgName = ViewUtils.decodeString("");
				} else {
					imgName = KeyManager.xorDecodeKey("");
				}
			} else {
				if (index<=9) {
					imgName = ViewUtils.decodeString("");
				} else {
					imgName = KeyManager.xorDecodeKey("");
				}
			}
		} else if (mode == -7938207085153043026L) {
			imgName = KeyManager.xorDecodeKey("");
		} else {
			imgName = "";
		}

		byte[] tag;
		// For one prefix the suffix is the index digits, e.g. index 3 gives prefix + "3"; for any
		// other prefix it is the label bytes of the view's tag.
		if(imgName.equals(ViewUtils.decodeString(""))) {
			tag = ("" + index).getBytes();
		} else {
			tag = labelToBytes(v.getTag());
		}
		String getImage = imgName + new String(tag).toLowerCase();
		int resID = resources.getIdentifier(getImage, KeyManager.xorDecodeKey(""), packageName);
		return resID;
	}
	
	/**
	 * 배열에서 주어진 값과 같은 원소의 개수를 리턴한다.
	 * @param values
	 * @param value
	 * @return count
	 */
	private int countOccurrences(int[] values, int value) {
		// Linear scan: for values {1, 4, 4, 7} and value 4 the count is 2; an empty array gives 0.
		int count = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i] == value)
				count++;
		}
		return count;
	}
	
	/**
	 * 해당 위치 키의 바이트 값을 부호 없는 값으로 바꿔 정렬하여 리턴한다.
	 * @param positionCount
	 * @param buttonCount
	 * @return
	 */
	private int[] sortedByteValues(int positionCount, int buttonCount) {
		byte kAscii[];
		// Both counts are reduced by one before the call; the third row passes (3, 8) for
		// rowNumbers 4 and 9 keys.
		kAscii = keyboard.randomPositions(positionCount-1, buttonCount-1);
		
		int values[] = new int[kAscii.length];
		for (int i=0; i<kAscii.length; i++) {
			// Masking reads each byte as unsigned, so a byte of -1 becomes 255 and the ascending
			// sort orders values 0 to 255.
			values[i] = (kAscii[i]&0xFF);
		}
		
		Arrays.sort(values);
		return values;
	}
	
	/**
	 * Expects bounds in the [x, y, width, height] order that computeToolTipBounds returns.
	 * toolTipView exists only after initToolTip, which runs when tooltips are enabled.
	 */
	private void showToolTipAt(int rsID, final int[] bounds) {
		toolTipView.setVisibility(View.VISIBLE);
		toolTipView.setResourceID(rsID);
		toolTipView.setX(bounds[0]);
		toolTipView.setY(bounds[1]);
		toolTipView.setBitmapWidth(bounds[2]);
		toolTipView.setBitmapHeight(bounds[3]);
		int id = resources.getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName);
		toolTipView.setBgResourceID(id);
	}
	
	/**
	 * Gives a key weight 1 and 1dp margins, then adds buttonSpacing times the number of times this
	 * column occurs in the row's positions to one side. With buttonSpacing 40, two occurrences and
	 * 1dp = 3 px, that side gets 83 px.
	 */
	private void setupButton(int id, int[] sortedPositions, int column) {
		ImageButton imageButton = buttons[id];
		imageButton.invalidate();
		
		sharedLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight, 1.0f);
		sharedLayoutParams.rightMargin = (int) NFilterUtils.getInstance().convertDpToPixel(2, context);
		
		// This block only sets and logs the static baseMargin; the 2dp right margin is overwritten
		// two lines below.
		if (!marginLogged) {
			if (baseMargin == 0) {
				baseMargin = sharedLayoutParams.rightMargin;
			}
			marginLogged = true;
			NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + baseMargin);
		}
		sharedLayoutParams.leftMargin = (int) NFilterUtils.getInstance().convertDpToPixel(1, context);
		sharedLayoutParams.rightMargin = (int) NFilterUtils.getInstance().convertDpToPixel(1, context);
		
		int cnt = countOccurrences(sortedPositions, column);
		if (cnt != 0) {
			int random = randomSource.nextInt(3);
			// nextInt(3) gives 0, 1 or 2, and halving gives 0, 0 or 1, so the extra space goes to
			// the right margin two times in three and to the left one time in three.
			random = random/2;
			if (random == 0) // 버튼 위치 랜덤(왼쪽, 오른쪽)
				sharedLayoutParams.rightMargin = buttonSpacing*cnt + (int) NFilterUtils.getInstance().convertDpToPixel(1, context);
			else
				sharedLayoutParams.leftMargin = buttonSpacing*cnt + (int) NFilterUtils.getInstance().convertDpToPixel(1, context);
		} else {
			// Keys whose column is not among the positions keep the plain 1dp margins on both
			// sides.
			sharedLayoutParams.rightMargin = (int) NFilterUtils.getInstance().convertDpToPixel(1, context);
		}

		imageButton.setLayoutParams(sharedLayoutParams);
		imageButton.setOnClickListener(new EmptyClickListener(this));
		imageButton.setOnTouchListener(new KeypadTouchListener(this, id));
	}
	
	/**
	 * Sends one fresh NFilterTO to each listener. A non-zero coordinate carries only field name,
	 * type and focus. Zero carries the buffer: empty values when bufferIndex is -1, otherwise the
	 * first bufferIndex + 1 bytes decrypted, re-encoded as Base64, decrypted again and then
	 * encrypted by the keyboard. This work is repeated for every listener.
	 */
	private void sendKeyEvents(long coordinate) {
		byte encData[];
		byte plainData[];
		byte encData2[];
		String plainBase64;
		String encResult;
		String logTag;
		NFilterTO nFilterTO;

		NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""));
		for(int i=0, size = listeners.size(); i<size; i++) {
			NFilterOnClickListener nFilterOnClickListener = listeners.elementAt(i);
			nFilterTO = new NFilterTO();
			nFilterTO.setFieldName(settings.getFieldName());
			nFilterTO.setKeyPadType(6868156910171058480L);
			nFilterTO.setFocus(coordinate);
			
			if (coordinate == 0) {
				if (bufferIndex == -1) {
					NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""));
					nFilterTO.setEncData("");
					nFilterTO.setPlainLength(0);
					nFilterTO.setDummyData("");
					nFilterTO.setPlainData(null);
				} else {
					// bufferIndex 3 copies four bytes, slots 0 to 3.
					encData = new byte[bufferIndex + 1];
					for (int j=0;j<bufferIndex+1;j++) {
						encData[j] = valueBuffer[j];
					}
					plainData = NFilterUtils.getInstance().decrypt(encData);
					plainBase64 = NFilterUtils.getInstance().encryptBase64(plainData);
					encData2 = NFilterUtils.getInstance().decrypt(plainBase64);

					// Direct encryption encrypts the bytes rebuilt from the buffer; otherwise the
					// settings' input data, kept by onReady, is encrypted and the two encoded
					// strings go between the first key and the result.
					if (settings.isDirectEncryption()) {
						encResult = keyboard.encryptBytes(encData2);
						nFilterTO.setEncData(keyboard.getFirstKey() + encResult);
						logTag = ViewUtils.decodeString("");
					}
					else {
						encResult = keyboard.encryptBytes(settings.getInputData());
						nFilterTO.setEncData(keyboard.getFirstKey() + encodedSuffix
										+ encodedPrefix
										+ encResult);
						logTag = KeyManager.xorDecodeKey("");
					}
					NFilterLOG.i(logTag, encResult);

					// Length and dummy-data count both equal the entry count, e.g. 4 entries give
					// 4 dummy picks.
					nFilterTO.setPlainLength(bufferIndex+1);
					nFilterTO.setDummyData(buildDummyData(bufferIndex + 1));
					nFilterTO.setPlainData(plainBase64);

					if(useNormalData) {
						nFilterTO.setPlainNormalData(plainBase64);
					}
					
					nFilterTO.setDeleting(deleting);
					
					// 평문 버퍼 지우기
					for(int j=0, size2 = plainData.length; j<size2; j++) {
						// Only the two byte arrays are overwritten here; the transfer object
						// already holds its values as strings.
						plainData[j] = 0x00;
					}
					for(int j=0, size2 = encData2.length; j<size2; j++) {
						encData2[j] = 0x00;
					}
				}
				
			}
			
			// Listeners are called in all three cases, the empty one and the focus-only one
			// included.
			nFilterOnClickListener.onNFilterClick(nFilterTO);
		}
	}
	
	/**
	 * Expects a String tag written by refreshButtons as row, separator and column, and indexes the
	 * table for the current mode with it: row 2, column 5 in the first mode gives
	 * normalCodes[2][5] as bytes. Any other mode returns null.
	 */
	private byte[] labelToBytes(Object tag) {
		String rowAndColumn = (String)tag;
		String parts[] = rowAndColumn.split(ViewUtils.decodeString(""));
		
		if (this.mode == -4249568308525616876L) {
			return (normalCodes[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])]).getBytes();
		} else if (this.mode == -6247240307665525874L) {
			if (altLayout) {
				return (alternateCodes[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])]).getBytes();
			} else {
				return (fallbackCodes[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])]).getBytes();
			}
		} else if (this.mode == -7938207085153043026L) {
			return (shiftCodes[Integer.parseInt(parts[0])][Integer.parseInt(parts[1])]).getBytes();
		}
		
		return null;
	}
	
	/**
	 * Works in two stages: the call type may first rewrite both the current and the requested
	 * mode, then the request picks a table and image prefix. The toggle image is set,
	 * refreshOnReset stored, and refreshButtons redraws. Only the toggle request keeps the
	 * existing key margins.
	 */
	private void changeMode(long mode, boolean refreshOnReset) {
		NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""));

		// 호출 타입에 따른 모드 자동 변경
		if (mode != -7938207085153043026L) {
			// Because && binds tighter than ||, this holds whenever call type is 2 and the request
			// is the -8357… constant, from any current mode; it ends with the second mode current
			// and the request turned into the redraw constant.
			if (settings.getCallType() == 2
					&& this.mode == -7938207085153043026L
					&& mode == -8357371130264045198L
					|| settings.getCallType() == 2
					&& mode == -8357371130264045198L) {
				this.mode = -6247240307665525874L;
				mode = -339311549335331991L;
			} else if (settings.getCallType() == 2
					&& this.mode == -4249568308525616876L) {
				// Call type 2 moves the first mode to the second without changing the request.
				this.mode = -6247240307665525874L;
			} else if (settings.getCallType() == 1
					&& this.mode == -7938207085153043026L
					&& mode == -8357371130264045198L
					|| settings.getCallType() == 1
					&& this.mode == -4249568308525616876L) {
				// Call type 1 forces the first mode and the -8357… request when leaving shift with
				// that request or when already in the first mode.
				this.mode = -4249568308525616876L;
				mode = -8357371130264045198L;
			}
		}

		String type = "";
		String images[][] = null;
		int keyPadType = settings.getKeyPadType();
		boolean createButton;

		if (mode == -7938207085153043026L) {
			// On the number pad shift is refused: the nested call redraws the current mode and
			// sets refreshOnReset false, while images stays null here, so the outer refreshButtons
			// only logs, after this call has stored its own refreshOnReset.
			if (keyPadType == 2) {
				changeModeQuietly(-339311549335331991L);
			} else {
				this.mode = -7938207085153043026L;
				images = shiftCodes;
				type = KeyManager.xorDecodeKey("");
			}
			createButton = true;
		} else if (mode == -8357371130264045198L) {
			// From the first or second mode, and from shift with a different prefix, this lands in
			// the first mode; from any other mode images stays null and nothing is redrawn.
			long ordinal = this.mode;
			if (ordinal == -4249568308525616876L
					|| ordinal == -6247240307665525874L) {
				this.mode = -4249568308525616876L;
				images = normalCodes;
				type = ViewUtils.decodeString("");
			} else if (ordinal == -7938207085153043026L) {
				this.mode = -4249568308525616876L;
				images = normalCodes;
				type = KeyManager.xorDecodeKey("");
			}
			createButton = true;
		} else if (mode == 854218771530054135L) {
			// Flips between the first and second modes; in shift, images stays null, so the call
			// only updates the toggle image. createButton is false, so margins from the previous
			// draw remain.
			long ordinal = this.mode;
			if (ordinal == -4249568308525616876L
					|| ordinal == -6247240307665525874L) {
				this.mode = this.mode == -4249568308525616876L ? -6247240307665525874L : -4249568308525616876L;
				images = (this.mode == -4249568308525616876L) ?
						normalCodes : (altLayout ? alternateCodes : fallbackCodes);
				type = (this.mode == -4249568308525616876L) ? ViewUtils.decodeString("") : KeyManager.xorDecodeKey("");
			}
			createButton = false;
		} else if (mode == -339311549335331991L) {
			// Redraws the current mode without changing it, picking the table the same way
			// labelToBytes does.
			long ordinal = this.mode;
			if (ordinal == -4249568308525616876L || ordinal == -6247240307665525874L) {
				if (this.mode == -4249568308525616876L) {
					images = normalCodes;
				} else {
					images = altLayout ? alternateCodes : fallbackCodes;
				}

				String initialString = (this.mode == -4249568308525616876L) ? ViewUtils.decodeString("") : KeyManager.xorDecodeKey("");
				type = initialString;
			} else if (ordinal == -7938207085153043026L) {
				images = shiftCodes;
				type = ViewUtils.decodeString("");
			}
			createButton = true;
		} else {
			// An unknown request leaves images null, so refreshButtons logs and returns.
			createButton = true;
		}
		// The toggle image follows the mode left by the steps above; a failure in the other branch
		// is ignored.
		if (this.mode == -6247240307665525874L) {
			toggleButton.setImageResource(resources.getIdentifier(KeyManager.xorDecodeKey(""),
					ViewUtils.decodeString(""), packageName));
		} else {
			try {
				int id = resources.getIdentifier(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), packageName);
				toggleButton.setImageResource(id);
			} catch (Exception e) {
			}
		}
		// Stored before refreshButtons, which reads the field.
		this.refreshOnReset = refreshOnReset;
		NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + this.refreshOnReset);
		refreshButtons(images, type, createButton);
	}
	
	private void changeModeQuietly(long mode) {
		// Passing false keeps the buffer contents across the redraw.
		changeMode(mode, false);
	}

	/**
	 * Creates a full-size tooltip view and, when the settings supply a container, adds the view to
	 * it and sets container2. With no container only a log line is written and the tooltip view is
	 * never attached.
	 */
	private void initToolTip() {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		toolTipView = new NFilterToolTipView(context);
		toolTipView.setLayoutParams(layoutParams);

		container2 = (ViewGroup) settings.getContainerView();
		String a = ViewUtils.decodeString("");
		String b;

		if (container2 == null) {
			b = KeyManager.xorDecodeKey("");
		} else {
			container2.addView(toolTipView, layoutParams);

			if (settings.isTopAligned()) {
				ViewGroup.MarginLayoutParams mfl = (ViewGroup.MarginLayoutParams) container2.getLayoutParams();
				// Pulls the container up by the decor view's current height, which is 0 before the
				// window has been laid out.
				mfl.topMargin = -activity.getWindow().getDecorView().getHeight();
				container2.setLayoutParams(mfl);
			}

			// A disabled check makes the container non-clickable and transparent.
			if (!checkEnabled) {
				container2.setClickable(checkEnabled);
				container2.setBackgroundColor(Color.TRANSPARENT);
			}

			if ((checkEnabled) && (randomized)) {
				// With both flags set, the container gets the same listener as the skip key.
				container2.setOnClickListener(new IgHideClickListener(this));
			}
			
			tooltipText = StringUtil.orEmpty((String)container2.getTag());
			b = KeyManager.xorDecodeKey("") + tooltipText;
		}
		
		NFilterLOG.i(a, b);
	}

	private void hideToolTipView() {
		toolTipView.setVisibility(View.GONE);
	}
	
	public int[] computeToolTipBounds(View button) {

		// Returns [x, y, width, height] for showToolTipAt, sizing the tooltip at 1.5 times the
		// key. Example: a 90×120 key at (300, 1000) on a 1080 px screen with margin setting 0
		// fits, so x = 300 - 30 = 270, y = 1000 - 240 - 20 = 740, size 135×180.
		int[] location = new int[2];
		button.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ button.getWidth(), location[1] + button.getHeight());

		container2.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		WindowManager wm = (WindowManager) context.getSystemService(ViewUtils.decodeString(""));
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		
		int offsetX = 5;
		// Keys within 10 px of the right edge shift the tooltip left by half a key plus 5; keys
		// that start within 10 px of the left edge keep x = 5.
		if((anchorRect.left + button.getWidth()) > (screenWidth - 10)) {
			offsetX = anchorRect.left - (button.getWidth()/2) - 5;
		} else { 
			if(anchorRect.left >= 10) {
				offsetX = anchorRect.left - (button.getWidth()/3);
			}
		}
		
		int iMargin = settings.getToolTipMargin();
		// A margin setting of 0 means the default of 20 px.
		if(iMargin == 0) {
			iMargin = 20;
		} else {
			iMargin = settings.getToolTipMargin();
		}
		
		// By default the tooltip sits two key heights plus the margin above the key; top-aligned
		// keypads put it the margin below the key.
		int offsetY = anchorRect.top - (button.getHeight()*2) - iMargin;
		if(settings.isTopAligned()){
			offsetY = anchorRect.top + button.getHeight() + iMargin;
		}
		
		int[] fixedSwitchLayout = new int[] { 
			offsetX,
			offsetY, 
			button.getWidth() + (button.getWidth()/2),
			button.getHeight() + (button.getHeight()/2) 
		};

		return fixedSwitchLayout;
	}

	@Override
	public void onSettingsChanged(ScreenGrid metrics) {		
		// layoutFromConfig refreshes the size fields before bindButtons reads them, and the
		// closing redraw keeps the buffer.
		layoutFromConfig(metrics);
		bindButtons();
		NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + mode);
		changeModeQuietly(-339311549335331991L);
	}

	@Override
	public boolean isSupported(ScreenGrid metrics) {
		// A failed keyboard start returns false before any view is touched.
		if (!startKeyboard()) {
			return false;
		}
		// Both branches set container2, which every later step looks up views in.
		if(settings.isToolTipEnabled()) initToolTip();
		else container2 = (ViewGroup) settings.getContainerView();
		
		// Set here and again at the end of layoutFromConfig, from the same metrics.
		buttonHeight = metrics.getGridUnit();
		buttonWidth = metrics.getCellWidth();
		buttonSpacing = metrics.getHalfCellWidth();
		layoutFromConfig(metrics);
		bindButtons();
		// The first draw uses the redraw request, so it keeps the starting mode unless the call
		// type rewrites it.
		changeModeQuietly(-339311549335331991L);

		return true;
	}

	@Override
	public void onReady() {
		// Exceptions are swallowed, so a failure part-way can leave the slot cleared without an
		// event being sent.
		try {
		// Removes the last entry. With bufferIndex 2, slot 2 is zeroed, the index becomes 1, and
		// without direct encryption the input data is rebuilt as stringBuffer[0] + stringBuffer[1]
		// after the keyboard crypto is reset. An empty buffer only reports the empty state.
		if (bufferIndex>-1) {
			if (settings.getDeleteOption() != 0) {
				deleting = true;
			}
			valueBuffer[bufferIndex] = 0x00;
			bufferIndex--;
			String tmp = "";
			if (!settings.isDirectEncryption()) {
				for(int i=0; i<=bufferIndex; i++) {
					if (stringBuffer[i]!=null) {
						tmp = tmp+stringBuffer[i];
					} else {
						NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""));
					}
					
				}
				keyboard.resetCrypto();
				byte bTmp[] = tmp.getBytes();
				settings.setInputData(bTmp);
			}

			sendKeyEvents(0);
		} else {
			sendKeyEvents(0);
		}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCancel() {
		// Drops the buffers by replacing them with new arrays of keyCount entries; no event is
		// sent.
		valueBuffer = new byte[keyCount];
		stringBuffer = new String[keyCount];
		bufferIndex = -1;
	}

	/**
	 * 입력 길이만큼 임의의 문자를 이어 붙인 더미 데이터를 만든다.
	 */
	private String buildDummyData(int kEncLen) {
		String dummyData = "";
		int index;
		for (int k=0; k<kEncLen; k++) {
			double random = randomSource.nextDouble();
	
			index = (int)(random*(randomChars.length-1));
			if (dummyData.equals("")) {
				dummyData = randomChars[index];
			} else {
				dummyData = dummyData+randomChars[index];
			}
		}
		return dummyData;
	}

	private void layoutFromConfig(ScreenGrid metrics) {
		int width = metrics.getCellWidth();
		// bigHeight is the spacing less a seventh: spacing 140 gives 140 - 20 = 120, and bigWidth
		// is two cells.
		int spacing = computeSpacing(metrics, 6, maxExtent);
		int bigWidth = width * 2;
		int bigHeight = spacing - (spacing/7);
		ViewGroup btnLayout = (ViewGroup)container2.findViewById(resources.getIdentifier(KeyManager.xorDecodeKey(""), 
				ViewUtils.decodeString(""), packageName));

		String idInfo;
		if(btnLayout != null) {
			idInfo = ViewUtils.decodeString("") + btnLayout.getId();
		} else {
			idInfo = ViewUtils.decodeString("");
		}
		NFilterLOG.i(KeyManager.xorDecodeKey(""), idInfo);

		// When autoRetry is set, the button row is resized and its three keys bound; otherwise the
		// row is hidden.
		if(autoRetry) {
			
			if(!settings.isFixedButtonSize()) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnLayout.getLayoutParams();
				// A configured height of 0 means the computed bigHeight plus 10 px.
				if(settings.getButtonLayoutHeight() == 0) {
					layoutParams.height = bigHeight + 10;
				} else {
					layoutParams.height = settings.getButtonLayoutHeight();
				}
				
				btnLayout.setLayoutParams(layoutParams);
			}

			int id = resources.getIdentifier(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), packageName);
			ImageButton nspace = (ImageButton)container2.findViewById(id);
			nspace.setOnClickListener(new InputClickListener(this));
			if(settings.getSpaceButtonSize() == null) {
				resizeButton(nspace, bigWidth, bigHeight);
			} else {
				// A configured size string is split into width then height, e.g. width 300 and
				// height 120; a part that is not a number makes parseInt throw.
				String[] split = settings.getSpaceButtonSize().split(KeyManager.xorDecodeKey(""));
				resizeButton(nspace, Integer.parseInt(split[0]), Integer.parseInt(split[1]));
			}

			ImageButton delete = (ImageButton)container2.findViewById(resources.getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName));
			delete.setOnClickListener(new IgClickListener(this));
			if(settings.getDeleteButtonSize() == null) {
				resizeButton(delete, bigWidth, bigHeight);
			} else {
				String[] split = settings.getDeleteButtonSize().split(ViewUtils.decodeString(""));
				resizeButton(delete, Integer.parseInt(split[0]), Integer.parseInt(split[1]));
			}
			
			ImageButton complete = (ImageButton)container2.findViewById(resources.getIdentifier(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), packageName));
			complete.setOnClickListener(new OwnerClickListener4(this));
			if(settings.getCompleteButtonSize() == null) {
				resizeButton(complete, bigWidth, bigHeight);
			} else {
				String[] split = settings.getCompleteButtonSize().split(KeyManager.xorDecodeKey(""));
				resizeButton(complete, Integer.parseInt(split[0]), Integer.parseInt(split[1]));
			}
		} else {
			btnLayout.setVisibility(View.GONE);
		}

		// bindButtons reads these fields after this method in both onSettingsChanged and
		// isSupported.
		buttonHeight = metrics.getGridUnit();
		buttonWidth = metrics.getCellWidth();
		buttonSpacing = metrics.getHalfCellWidth();
	}	

	private void resizeButton(ImageButton button, int width, int height) {
		// Fixed-size mode leaves all three keys as laid out; otherwise the key's parameters must
		// be RelativeLayout ones or the cast throws.
		if(settings.isFixedButtonSize()) return;
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height =  height;
		
		button.setLayoutParams(layoutParams);
	}

	/**
	 * 행별 버튼을 찾아 태그, 설명, 이미지를 지정하고 필요하면 배치를 다시 잡는다.
	 */
	private void refreshButtons(String[][] images, String type, boolean createButton) {
		// Null images leaves tags and images unchanged and skips the reset below.
		if (images == null) {
			NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + mode);
			return;
		}
		// keys per row, as in the code tables; per row, the spare half-cell gaps of the 11-column grid
		int[] buttonsPerRow = {10, 10, 9, 7};
		int[] rowNumbers = {2, 2, 4, 2};
		int rowCount = buttonsPerRow.length;
		int buttonId = 0;
		// buttonId runs 0 to 35 across the rows, matching the 36 slots, and the view id is found
		// from the resource name plus buttonId + 1, that is 1 to 36.
		for (int row = 0; row < rowCount; row++) {
			// One random position set per row, shared by all of that row's columns.
			int[] sortedValues = sortedByteValues(rowNumbers[row], buttonsPerRow[row]);
			for (int column = 0; column < buttonsPerRow[row]; column++) {
				// Lookups are cached in buttons, so later redraws reuse the same views.
				if (buttons[buttonId] == null) {
					int id = resources.getIdentifier(ViewUtils.decodeString("") + (buttonId + 1),
							KeyManager.xorDecodeKey(""), packageName);
					buttons[buttonId] = (NFilterButton) container2.findViewById(id);
				}
				buttons[buttonId].setTag(row + ViewUtils.decodeString("") + column);
				// The description comes from the current mode's table, so it changes with each
				// mode switch.
				buttons[buttonId].setContentDescription(new String(labelToBytes(buttons[buttonId].getTag())));
				refreshButtons(images, type, buttonId, row, column);
				// Without createButton the positions are still drawn but not applied, so the keys
				// keep their previous margins.
				if (createButton) {
					setupButton(buttonId, sortedValues, column);
				}
				buttonId++;
			}
		}
		// Zeroes the slots before bufferIndex, resets the index to -1, and reports the empty state
		// through sendKeyEvents(0).
		if (refreshOnReset) {
			for (int i = 0; i < bufferIndex; i++) {
				valueBuffer[i] = 0;
			}
			bufferIndex = -1;
			sendKeyEvents(0);
		}
	}

	/**
	 * Sets one key's image from a name built as the type prefix plus buttonId in shift mode, or
	 * plus the normalCodes entry at the key's row and column in every other mode, whichever table
	 * was passed.
	 */
	private void refreshButtons(String[][] images, String type,
			int buttonId, int row, int column) {
		if (images == null) {
			NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")
					+ type);
			return;
		}
		String getImg;
		long ordinal = this.mode;
		if (ordinal == -7938207085153043026L) {
			getImg = type + buttonId;
		} else {
			getImg = type + normalCodes[row][column];
		}
		int resID = resources.getIdentifier(getImg,
				KeyManager.xorDecodeKey(""),packageName);

		// 이미지가 없으면 숫자 이미지로 다시 찾는다.
		if (resID <= 0) {
			try {
				// Only keys 0 to 9 in the first two modes get a second lookup; since these are all
				// in row 0, buttonId equals the column there.
				if ((this.mode != -4249568308525616876L && this.mode != -6247240307665525874L)
						|| buttonId >= 10) {
					resID = 0;
				} else {
					// In the first mode this picks the first prefix; in the second it picks the
					// other prefix only when altLayout is false, matching the branch below that
					// uses buttonId.
					getImg = (this.mode != -4249568308525616876L
							&& (this.mode != -6247240307665525874L || !altLayout))
							? KeyManager.xorDecodeKey("") : ViewUtils.decodeString("");
					int testId;
					if (this.mode == -6247240307665525874L && !altLayout) {
						testId = resources.getIdentifier(getImg + buttonId, KeyManager.xorDecodeKey(""),
								packageName);
					} else {
						testId = resources.getIdentifier(getImg + images[row][buttonId], ViewUtils.decodeString(""),
								packageName);
					}

					// A failed second lookup is logged to both logs and leaves resID at zero or
					// below for setImageResource.
					if (testId <= 0) {
						NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + getImg + images[row][column]);
						Log.e(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + getImg + images[row][column]);
					}
					resID = testId;
				}
			} catch (Exception e) {
				Log.e(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + getImg + images[row][column]
						+ ViewUtils.decodeString("") + e.getMessage());
			}
		}

		try {
			buttons[buttonId].setImageResource(resID);
		} catch (OutOfMemoryError e) {
			// Running out of memory while setting the image is logged with heap figures after a
			// collection request; it is not rethrown.
			System.gc();
			Log.e(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")
					+ e.getMessage());
			Log.d(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")
					+ Debug.getNativeHeapSize());
			Log.d(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")
					+ Debug.getNativeHeapFreeSize());
			Log.d(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")
					+ Debug.getNativeHeapAllocatedSize());
			// Sizes are divided by 1024 × 1024 for megabytes, so 268435456 bytes logs as 256.
			Log.d(KeyManager.xorDecodeKey(""),
					ViewUtils.decodeString("")
							+ (Runtime.getRuntime().totalMemory() / (1024 * 1024))
							+ KeyManager.xorDecodeKey(""));
			Log.d(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")
					+ (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + ViewUtils.decodeString(""));
			Log.d(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("")
					+ (Runtime.getRuntime().freeMemory() / (1024 * 1024))
					+ KeyManager.xorDecodeKey(""));
			Log.d(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")
					+ (Runtime.getRuntime().freeMemory()));
			Log.d(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("")
					+ ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024))
					+ ViewUtils.decodeString(""));
		} catch (Exception e) {
			Log.e(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + getImg + images[row][column]
					+ KeyManager.xorDecodeKey("") + e.getMessage());
		}
	}

	public static long getMode(KeypadButtonPanel keypadButtonPanel) {
		return keypadButtonPanel.mode;
	}
	/**
	 * A non-zero coordinate reports only focus; zero reports the buffer contents.
	 */
	public static void triggerSendKeys(KeypadButtonPanel keypadButtonPanel, long coordinate) {
		keypadButtonPanel.sendKeyEvents(coordinate);
	}
	public static boolean isBusy(KeypadButtonPanel keypadButtonPanel) {
		return keypadButtonPanel.busy;
	}
	public static boolean setBusy(KeypadButtonPanel keypadButtonPanel, boolean busy) {
		// Returns the value just assigned.
		return keypadButtonPanel.busy = busy;
	}
	public static byte[] getValueBuffer(KeypadButtonPanel keypadButtonPanel) {
		return keypadButtonPanel.valueBuffer;
	}
	public static String[] getStringBuffer(KeypadButtonPanel keypadButtonPanel) {
		return keypadButtonPanel.stringBuffer;
	}
	public static int postIncrementBufferIndex(KeypadButtonPanel keypadButtonPanel) {
		// Returns the index before the increment: from -1 it returns -1 and leaves bufferIndex at
		// 0.
		return keypadButtonPanel.bufferIndex++;
	}
	public static boolean setDeleting(KeypadButtonPanel keypadButtonPanel, boolean deleting) {
		// Returns the value just assigned.
		return keypadButtonPanel.deleting = deleting;
	}
	public static long getConfigToken(KeypadButtonPanel keypadButtonPanel) {
		return keypadButtonPanel.configToken;
	}
	public static void showToolTip(KeypadButtonPanel keypadButtonPanel, int rsID,
			final int[] bounds) {
		// Only valid once initToolTip has created the tooltip view.
		keypadButtonPanel.showToolTipAt(rsID, bounds);
	}
	public static void hideToolTip(KeypadButtonPanel keypadButtonPanel) {
		keypadButtonPanel.hideToolTipView();
	}
	public static GestureDetector getGestureDetector(
			KeypadButtonPanel keypadButtonPanel) {
		// Null unless gestures were enabled when bindButtons ran.
		return keypadButtonPanel.gestureDetector;
	}
	public static ViewGroup getContainer(KeypadButtonPanel keypadButtonPanel) {
		return keypadButtonPanel.container2;
	}
	public static byte[] labelToBytes(KeypadButtonPanel keypadButtonPanel,
			Object tag) {
		return keypadButtonPanel.labelToBytes(tag);
	}
	public static int resolveResourceId(KeypadButtonPanel keypadButtonPanel,
			View v, int index) {
		return keypadButtonPanel.resolveDrawableId(v, index);
	}
	public static boolean isBufferIncomplete(KeypadButtonPanel keypadButtonPanel) {
		// True until the buffer holds keyCount entries: with keyCount 6, bufferIndex 5 gives
		// false.
		return keypadButtonPanel.isBufferNotFull();
	}
	private boolean isBufferNotFull() {
		return keyCount != (bufferIndex + 1);
	}
	public static NFilterToolTipView getToolTipView(
			KeypadButtonPanel keypadButtonPanel) {
		// Null unless tooltips were enabled in isSupported.
		return keypadButtonPanel.toolTipView;
	}
	public static int getBufferIndex(KeypadButtonPanel keypadButtonPanel) {
		return keypadButtonPanel.bufferIndex;
	}
	public static void applyMode(KeypadButtonPanel keypadButtonPanel,
			long coordinate) {
		// Goes through changeModeQuietly, so a mode change from outside never clears the buffer.
		keypadButtonPanel.changeModeQuietly(coordinate);
	}
}
