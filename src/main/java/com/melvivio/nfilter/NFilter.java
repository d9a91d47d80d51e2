package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Debug;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.util.HeadSetIntentReceiver;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * The Class NFilter.
 *
 */
public class NFilter {
	public static final String LOG_TAG_MAIN = KeyManager.decodeText("");
	public static final String LOG_TAG_VIEW = TextDecoder.decode("");
	public static final String LOG_TAG_URL = KeyManager.decodeText("");
	public static final String LOG_TAG_LAYOUT = TextDecoder.decode("");
	public static final String LOG_TAG_EVENT = KeyManager.decodeText("");
	public static final String LOG_TAG_INTENT = TextDecoder.decode("");
	public static final String LOG_TAG_DATA = KeyManager.decodeText("");
	public static final String LOG_TAG_ERROR = TextDecoder.decode("");
	public static final String LOG_TAG_KEYPAD = KeyManager.decodeText("");
	public static final String LOG_TAG_STATE = TextDecoder.decode("");
	public static final String LOG_TAG_CRYPTO = KeyManager.decodeText("");
	public static final String LOG_TAG_SIZE = TextDecoder.decode("");
	public static final String id = KeyManager.decodeText("");
	public static final String LOG_TAG_CONFIG = TextDecoder.decode("");
	public static final String LOG_TAG_ACTIVITY = KeyManager.decodeText("");
	public static final String LOG_TAG_RESULT = TextDecoder.decode("");
	/** The coworker code */
	public static final String COWORKER_CODE = KeyManager.decodeText("");
	/** The Nfilter activity run failed info */
	public static final String NFILTER_ACTIVITY_RUN_FAILED_INFO = TextDecoder.decode("");
	public static final String LOG_TAG_DEBUG = KeyManager.decodeText("");

	public static boolean DEBUG_ENABLED = false;

	/** The pad size. */
	public static final int PAD_SIZE_EIGHT = 8;
	public static final int PAD_SIZE_SEVEN = 7;
	public static final int PAD_SIZE_SIX = 6;
	/** The pad layout columns. */
	public static final int PAD_LAYOUT_COLUMNS = 4;
	/** The pad option 1. */
	public static final int PAD_OPTION_1 = 1;
	/** The pad option 2. */
	public static final int PAD_OPTION_2 = 2;
	/** The pad option two rows. */
	public static final int PAD_OPTION_TWO_ROWS = 2;
	/** alpha all :*/
	public static final int ALPHA_ALL = 0;
	/** alpha lower :*/
	public static final int ALPHA_LOWER = 1;
	/** alpha upper :*/
	public static final int ALPHA_UPPER = 2;
	/** the key 0 */
	public static final int KEY_0 = 0;
	/** the key 1 */
	public static final int KEY_1 = 1;
	/** the key 2 */
	public static final int KEY_2 = 2;
	/** the key 3 */
	public static final int KEY_3 = 3;
	/** the key 4 */
	public static final int KEY_4 = 4;
	/** the key 5 */
	public static final int KEY_5 = 5;
	/** the key 6 */
	public static final int KEY_6 = 6;
	/** the key 7 */
	public static final int KEY_7 = 7;
	/** the key 8 */
	public static final int KEY_8 = 8;
	/** the key 9 */
	public static final int KEY_9 = 9;
	/** Masking option default */
	public static final int MASKING_DEFAULT = 1;
	/** non - masking */
	public static final int MASKING_NON = 0;
	/** All - masking */
	public static final int MASKING_ALL = 2;
	/** consider the birth date of the ID card such as a masking */
	public static final int MASKING_ID = 4;
	/** All masking except one input field */
	public static final int MASKING_ONE_FIELD_ID = 5;
	/** The default masking level. */
	public static final int DEFAULT_MASKING_LEVEL = 5;
	/** The default max length. */
	public static final int DEFAULT_MAX_LENGTH = 200;
	/** The default pad option. */
	public static final int DEFAULT_PAD_OPTION = PAD_OPTION_1;

	/** The Constant NEXTFOCUS. */
	public static final long NEXTFOCUS = 660169175562888022L;
	/** The Constant PREFOCUS. */
	public static final long PREFOCUS = 7265331176354107495L;
	/** The Constant DONEFOCUS. */
	public static final long DONEFOCUS = -5743565934200411539L;
	/** The Constant CLOSEFOCUS. */
	public static final long CLOSEFOCUS = 203009789166367937L;

	/** The Constant FUNCTIONBAR_TOGGLE. */
	public static final long FUNCTIONBAR_TOGGLE = 4634733121445232331L;
	/** The Constant FUNCTIONBAR_A. */
	public static final long FUNCTIONBAR_A = 2986451623921606016L;

	/** The pad width '100' percent. */
	public static final int DEFAULT_PAD_WIDTH_PERCENT = 100;

	/** The Constant CANCELED. */
	public static final int CANCELED = 110;

	/** The Constant REPLACE_CLICK. */
	public static final int REPLACE_CLICK = 1000;

	/** The Constant NOT_MATCHED_SIZE. */
	public static final int NOT_MATCHED_SIZE = 980;

	/** The Constant PUBLIC_KEY_IS_INVALID. */
	public static final int PUBLIC_KEY_IS_INVALID = 990;

	/** The view not found. */
	public static final int VIEW_NOT_FOUND = 950;


	/** The Constant PAD_MODE_SIX. */
	public static final int PAD_MODE_SIX = 6;

	/** The Constant PAD_MODE_THREE. */
	public static final int PAD_MODE_THREE = 3;

	/** The Constant KEYPADCHAR. */
	public static final long KEYPADCHAR = 6868156910171058480L;
	/** The Constant KEYPADNUM. */
	public static final long KEYPADNUM = -2516352365369848050L;
	/** The Constant KEYPADPINNUM. */
	public static final long KEYPADPINNUM = -5966904678378991858L;
	/** The Constant KEYPADSERIALNUM. */
	public static final long KEYPADSERIALNUM = -2515736638855147762L;

	public static final int INTERNET_PERMISSION_DENIED = 985;

	/**
	 * Gets the single instance of NFilter.
	 *
	 * @param context the context
	 * @return single instance of NFilter
	 */
	public synchronized static NFilter getInstance(Context context) {
		if (instance == null) {
			instance = new NFilter(context);
		}
		return instance;
	}

	/** The instance. */
	private static NFilter instance = null;

	private static String version = TextDecoder.decode("");

	/** The desc second. */
	private static String descSecond = "";
	/** The desc second extra. */
	private static String descSecondExtra = null;
	/** The desc second size. */
	private static int descSecondSize = 0;

	private static boolean idCardNum = false;

	/** The handler. */
	private Handler handler = new Handler();
	/** The context. */
	private Context context = null;
	/** The field name bytes. */
	private byte[] fieldNameBytes = null;
	/** The public key bytes. */
	private byte[] publicKeyBytes = null;

	/** The xml url. */
	private String xmlUrl = null;
	/** The plain normal data enable. */
	private boolean plainNormalDataEnable = false;
	/** The plain data enable. */
	private boolean plainDataEnable = false;
	/** The nfilter view. */
	private View nfilterView = null;
	/** The view controller. */
	private FilterController filterController = null;
	/** The dynamic view controller. */
	private SecureInputController dynamicKeypadController = null;
	/** The max length. */
	private int maxLength = 64;
	/** The desc. */
	private String desc = "";
	/** The desc color. */
	private String descColor = null;
	/** The desc size. */
	private int descSize = 0;
	private int descSizeLevel = 0;
	/** The char encoding. */
	private String charEncoding = KeyManager.decodeText("");
	private boolean rightField = false;
	private boolean leftField = false;
	private boolean honeycombFullscreen = true;
	private boolean shiftDoubleTap = false;
	/** keypad no padding mode */
	private boolean noPadding = false;
	private boolean wifi = false;
	private boolean wifiEnabled = false;
	/** whether to use small screens */
	private boolean supportsScreenSmallScreens = true;
	/** The supports screen large screens. */
	private boolean supportsScreenLargeScreens = true;
	private boolean supportsAnyDensity = true;
	/** The custom display. */
	private boolean customDisplay = false;

	private boolean customLogoLayout = false;
	/** The custom edit view layout. */
	public String customEditViewLayout = "";
	/** The char key mode. */
	private int charKeyMode = 0;
	/** The masking level. */
	private int masking = MASKING_DEFAULT;
	/** locale message setting */
	private boolean localeEnable = false;
	/** droidx setting */
	private boolean droidx = false;
	/** real custom Logo */
	private String customLogo = null;
	/** bottom height */
	private int buttonHeight = 10;
	/** font name */
	private String fontName = "";

	/** pad option */
	private int padOption = PAD_OPTION_1;

	/** Read and changed through the static accessors; starts enabled. */
	private boolean launchEnabled = true;

	/** view background color **/
	private String backgroundColor = null;
	/** KeyPad Background Color **/
	private String backgroundKeyPadColor = null;
	/** masking size type **/
	private int editViewSize = 0;
	/** Edit View Height **/
	private int editViewHeight = 0;
	/** Gravity **/
	private int gravity = 3;

	/** Max Height **/
	private int maxKeyPadHeight = 0;

	/** Margin Height **/
	private int marginHeight = 0;

	private boolean dynamicCustomLogoLayout = false;

	private Bitmap nfLogo = null;

	/** whether to use the functionality of the toggle / A */
	private long functionBar = FUNCTIONBAR_TOGGLE;

	private boolean focusable = false;
	/** shift number ->false ***/
	private boolean shiftNumber = false;
	/** ascii mode ->false ***/
	private boolean asciiMode = false;

	private String serialNumberEditView = "";

	private boolean parentViewClickable = false;

	private boolean viewTopLayoutable = true;

	private boolean okCancelChange = false;

	private boolean bottomDoneButtonVisible = true;

	private boolean bottomReplaceButtonVisible = true;

	private boolean bottomDeleteButtonVisible = true;

	private boolean bottonDeleteButtonChange = false;

	private boolean backgroundClickClose = false;

	private String locale = null;

	private boolean customDisplaySizeEnabled = false;

	private int customDisplayWidth = 0;

	private int customDisplayHeight = 0;

	private String rootLayoutName = "";

	private int addToolTipYPos = 0;

	private boolean originalKeyPad = false;

	private String okButtonParam = null;

	private String cancelButtonParam = null;

	private String editTextParam = null;

	private String numPadBackground = null;

	private int numKeyPadButtonHeight = 0;

	private String numPadSrc = null;

	private boolean usingRootLinearLayout = false;

	private boolean customTopToolbar = false;

	private int topToolbarHeight = 0;
	/** Pre, Next, Done **/
	private String preButtonLayout = null;

	private String nextButtonLayout = null;

	private String doneButtonLayout = null;

	private boolean dynamicView = false;

	private int charKeyPadButtonHeight = 0;

	private int customKeypadWidthPx = 0;
	private int customKeypadWidthPosition = 0;
	private int customKeypadWidthMargin = 0;
	private int customKeypadGap = 0;
	private int customKeypadPositionX = 0;
	private int[] customKeypadPositions = null;
	private int keypadColumns = 1;

	private boolean anyDensity = true;

	private boolean showPopupEnabled = true;
	/** whether to use keyboard security certificates. ***/
	private boolean supportCertKeypad = false;
	private String emptyClipDataMessage = null;
	private boolean fakeButtonPress = false;

	private float numPadHeight = 0.4f;
	private int bezelSize = 0;
	private int bezelColor = Color.parseColor(TextDecoder.decode(""));
	private int numKeyPadBackgroundColor = Color.parseColor(KeyManager.decodeText(""));
	private String emptyButtonRes = null;

	private HashMap<Integer, String> foregroundDrawableNameSet = null;

	private String backgroundDrawableName = null;

	private String[] replaceButtonDrawableSet = new String[2];

	private String[] deleteButtonDrawableSet = new String[2];

	private boolean noSound = false;

	private boolean toolTipVisible = true;

	private boolean useTalkbackViaSpeaker = false;

	private boolean activityForXml = true;

	private boolean useSerialNumBottomSpecialKey = false;

	private boolean useLastSpaceMarking = false;

	private boolean useResetInit = true;

	private String doneButtonDescription = null;

	private String noHeadsetDescription = null;

	private View parentView = null;

	private String serialNumBottomText = TextDecoder.decode("");

	public NFilterOnClickListener onClickListener = null;

	public KeyManager cryptoHelper = null;

	/**
	 * Instantiates a new n filter.
	 *
	 * @param context the context
	 */
	public NFilter(Context context) {

		this.context = context;

		NFilterLOG.i(KeyManager.decodeText(""), TextDecoder.decode(""));
		NFilterLOG.i(KeyManager.decodeText(""), TextDecoder.decode("") + version);
		NFilterLOG.i(KeyManager.decodeText(""), TextDecoder.decode("") + Debug.getNativeHeapSize());
		NFilterLOG.i(KeyManager.decodeText(""), TextDecoder.decode("") + Debug.getNativeHeapFreeSize());
		NFilterLOG.i(KeyManager.decodeText(""), TextDecoder.decode("") + Debug.getNativeHeapAllocatedSize());

		if(locale == null || locale.trim().equals("")) { locale = context.getResources().getConfiguration().locale.getDisplayLanguage(); }

	}

	public static Context getContext(NFilter filter) {
		return filter.context;
	}

	public static void resetStaticState() {
		idCardNum = false;
		descSecond = "";
		descSecondExtra = null;
		descSecondSize = 0;
	}

	public static void launchKeypad(NFilter filter,
									View view,
									long thisKeyPadMode,
									String fieldName,
									String maxLength,
									String desc,
									String maskType,
									int charKeyMode,
									boolean isMaskType,
									boolean isMaskLevel,
									int masking,
									int requestCode) {
		filter.launchKeypadIntent(view, thisKeyPadMode, fieldName, maxLength, desc, maskType, charKeyMode, isMaskType,
				isMaskLevel, masking, requestCode);
	}

	public static boolean isLaunchEnabled(NFilter filter) {
		return filter.launchEnabled;
	}

	/** Sets the flag and returns the value that was set. */
	public static boolean setLaunchEnabled(NFilter filter, boolean value) {
		filter.launchEnabled = value;
		return value;
	}

	/** Classifies the screen by the sum of its real width and height. */
	private int getScreenSizeCategory() {
		int wpx;
		int hpx;
		int[] sizes;

		sizes = NFilterUtils.getRealDisplaySize(context);
		wpx = sizes[0];
		hpx = sizes[1];

		switch (wpx + hpx) {
			case 800: if (hpx == 480) return 1;
					  else            return 2;
			case 1280:if (hpx == 800) return 3;
					  else            return 4;
			case 1624:if (hpx == 1024) return 5;
					  else            return 6;
			case 1792:if (hpx == 1024) return 7;
					  else            return 8;
			case 2000:if (hpx == 1280) return 9;
					  else            return 10;
			case 2080:if (hpx == 1280) return 11;
					  else            return 12;
			case 3000:if (hpx == 1920) return 13;
					  else            return 14;
		}

		return 15;
	}

	private int indexOfValue(int[] array, int value) {
		int i;

		for(i=0; i < array.length; i++) { if (array[i] == value) return i; }
		return -1;
	}

	private Bitmap scaleLogoForScreen(Bitmap nfLogo) {
		int logoSize;
		int category;

		category = getScreenSizeCategory();

		switch (category) {
			case 1: logoSize = 30; break;
			case 2: logoSize = 25; break;
			case 3: logoSize = 44; break;
			case 4: logoSize = 36; break;
			case 5: return scaleBitmap(nfLogo, 60);
			case 6: logoSize = 48; break;
			case 7: return scaleBitmap(nfLogo, 60);
			case 8: logoSize = 54; break;
			case 9: return scaleBitmap(nfLogo, 66);
			case 10: logoSize = 55; break;
			case 11: return scaleBitmap(nfLogo, 66);
			case 12: return scaleBitmap(nfLogo, 66);
			case 13: logoSize = 98; break;
			case 14: logoSize = 72; break;
			case 15: return nfLogo;
		default: return null;
		}

		return scaleBitmap(nfLogo, logoSize);
	}

	/** Scales the bitmap so that its height becomes the given number of pixels. */
	private Bitmap scaleBitmap(Bitmap src, int percent) {
		Bitmap dst;
		float imgWidth;
		float imgHeight;
		float scale;

		try {
			imgWidth = src.getWidth();
			imgHeight = src.getHeight();

			scale = percent / (imgHeight / 100.0f) / 100.0f;

			dst = Bitmap.createScaledBitmap(src, (int)(imgWidth * scale), (int)(imgHeight * scale), true);
		} catch (NullPointerException e) {
			// no source bitmap: use an empty 60x100 bitmap instead
			dst = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
		}

		return dst;
	}

	private String encodeKeypadDigit(int digit) {
		byte[] random_bytes;
		int base;
		int index;
		int[] pit;

		random_bytes = cryptoHelper.randomPair(1, 10);
		base = (int)random_bytes[0] & 0xFF;
		index = (int)random_bytes[1] & 0xFF;

		byte[] perm = cryptoHelper.getPermutation(base);
		pit = new int[perm.length];
		for (int i = 0; i < perm.length; i++) { pit[i] = perm[i] & 0xFF; }
		pit[index] = digit;

		String permutatedDigits = "";
		for (int i = 0; i < pit.length; i++) { permutatedDigits += pit[i] + ""; }

		return permutatedDigits;
	}

	private String getEncryptedData(String plainText, byte[] plainBuffer) {
		int i;
		int length;
		String result = "";
		byte[] rawkeys;
		int[] keys = new int[10];	///< virtual keypad keys
		String singleChar;	///< a single ASCII digit

		cryptoHelper = new KeyManager(null);
		if (xmlUrl != null && !xmlUrl.equals("")) { if (!cryptoHelper.loadKey(xmlUrl)) return ""; }
		else { cryptoHelper.setCurrentKey(new String(publicKeyBytes)); }

		cryptoHelper.refreshKeys();
		rawkeys = cryptoHelper.getPermutation(10);	///< fetch a list of keys for virtual keypad
		for (i = 0; i < rawkeys.length; i++) { keys[i] = (int)rawkeys[i] & 0xFF; }	///< signed to unsigned

		if (plainText.equals(TextDecoder.decode(""))) {
			for (i = 0, length = plainBuffer.length; i < length; ++i) {
				singleChar = new String(plainBuffer, i, 1);	///< get a single digit
				result += encodeKeypadDigit(indexOfValue(keys, Integer.parseInt(singleChar) ));	///< encode the digit
			}

			return cryptoHelper.getFirstKey() + cryptoHelper.encryptBytes(result.getBytes());
		}
		else if (plainText.equals(KeyManager.decodeText(""))) {
			return cryptoHelper.getFirstKey() + cryptoHelper.encryptBytes(plainBuffer);
		}

		return "";
	}

	private void launchKeypadIntent(	View view,
										long thisKeyPadMode,
										String fieldName,
										String maxLength,
										String desc,
										String maskType,
										int charKeyMode,
										boolean isMaskType,
										boolean isMaskLevel,
										int masking,
										int requestCode) {
		Intent intent = null;
		NFilterLOG.i(TextDecoder.decode(""), KeyManager.decodeText(""));

		if (fieldName != null){
			fieldNameBytes = fieldName.getBytes();
		}

		if (maxLength != null) {
			this.maxLength = Math.min(Integer.parseInt(maxLength), 64);
		}

		if (desc != null) {
			this.desc = desc;
		}

		if (charKeyMode > 0) {
			this.charKeyMode = charKeyMode;
		}
		if (masking > -1) {
			this.masking = masking;
		}

		if (thisKeyPadMode == KEYPADCHAR) {
			intent = new Intent(context, NFilterChar.class);
			NFilterLOG.i(TextDecoder.decode(""), KeyManager.decodeText(""));
			intent.putExtra(TextDecoder.decode(""), KeyManager.decodeText(""));
			intent.putExtra(TextDecoder.decode(""), shiftNumber);
			intent.putExtra(KeyManager.decodeText(""), asciiMode);
			intent.putExtra(TextDecoder.decode(""), supportCertKeypad);
		} else if (thisKeyPadMode == KEYPADNUM) {
			intent = new Intent(context, NFilterNum.class);
			intent.putExtra(KeyManager.decodeText(""), TextDecoder.decode(""));
			intent.putExtra(KeyManager.decodeText(""), originalKeyPad);
		} else if (thisKeyPadMode == KEYPADSERIALNUM) {
			intent = new Intent(context, NFilterSerialNum.class);
			intent.putExtra(TextDecoder.decode(""), KeyManager.decodeText(""));
			intent.putExtra(TextDecoder.decode(""), emptyButtonRes);
		}

		if (intent == null) {
			NFilterLOG.i(KeyManager.decodeText(""), TextDecoder.decode(""));
			return;
		}

		if (xmlUrl != null && !xmlUrl.equals("")) { intent.putExtra(TextDecoder.decode(""), xmlUrl); }
		else { intent.putExtra(KeyManager.decodeText(""), publicKeyBytes); }

		intent.putExtra(KeyManager.decodeText(""), maskType);
		intent.putExtra(TextDecoder.decode(""), this.desc);

		if (fieldNameBytes != null) { intent.putExtra(KeyManager.decodeText(""), new String(fieldNameBytes)); }

		intent.putExtra(TextDecoder.decode(""), padOption);
		intent.putExtra(KeyManager.decodeText(""), "" + this.maxLength);
		intent.putExtra(TextDecoder.decode(""), "");
		intent.putExtra(KeyManager.decodeText(""), leftField);
		intent.putExtra(TextDecoder.decode(""), rightField);
		intent.putExtra(KeyManager.decodeText(""), honeycombFullscreen);
		intent.putExtra(TextDecoder.decode(""), shiftDoubleTap);
		intent.putExtra(KeyManager.decodeText(""), idCardNum);
		intent.putExtra(TextDecoder.decode(""), this.charKeyMode);
		intent.putExtra(KeyManager.decodeText(""), plainNormalDataEnable);
		intent.putExtra(TextDecoder.decode(""), plainDataEnable);
		intent.putExtra(KeyManager.decodeText(""), supportsAnyDensity);
		intent.putExtra(TextDecoder.decode(""), this.supportsScreenLargeScreens);
		intent.putExtra(KeyManager.decodeText(""), supportsScreenSmallScreens);
		intent.putExtra(TextDecoder.decode(""), customDisplay);
		intent.putExtra(KeyManager.decodeText(""), wifi);
		intent.putExtra(TextDecoder.decode(""), wifiEnabled);
		intent.putExtra(KeyManager.decodeText(""), droidx);
		intent.putExtra(TextDecoder.decode(""), this.focusable);
		NFilterLOG.i(KeyManager.decodeText(""), TextDecoder.decode("") + this.focusable);
		intent.putExtra(KeyManager.decodeText(""), "" + this.masking);
		intent.putExtra(TextDecoder.decode(""), backgroundColor);
		intent.putExtra(KeyManager.decodeText(""), descColor);
		intent.putExtra(TextDecoder.decode(""), backgroundKeyPadColor);
		intent.putExtra(KeyManager.decodeText(""), customLogo);
		intent.putExtra(TextDecoder.decode(""), this.customLogoLayout);
		intent.putExtra(KeyManager.decodeText(""), functionBar);
		intent.putExtra(TextDecoder.decode(""), descSize);
		intent.putExtra(KeyManager.decodeText(""), descSizeLevel);
		intent.putExtra(TextDecoder.decode(""), this.editViewSize);
		intent.putExtra(KeyManager.decodeText(""), this.editViewHeight);
		intent.putExtra(TextDecoder.decode(""), this.gravity);
		intent.putExtra(KeyManager.decodeText(""), descSecond);
		intent.putExtra(TextDecoder.decode(""), descSecondExtra);
		intent.putExtra(KeyManager.decodeText(""), descSecondSize);
		intent.putExtra(TextDecoder.decode(""), this.customEditViewLayout);
		intent.putExtra(KeyManager.decodeText(""), serialNumberEditView);
		intent.putExtra(TextDecoder.decode(""), okCancelChange);
		intent.putExtra(KeyManager.decodeText(""), dynamicCustomLogoLayout);
		intent.putExtra(TextDecoder.decode(""), nfLogo);
		intent.putExtra(KeyManager.decodeText(""), locale);
		intent.putExtra(TextDecoder.decode(""), customDisplaySizeEnabled);
		intent.putExtra(KeyManager.decodeText(""), customDisplayWidth);
		intent.putExtra(TextDecoder.decode(""), customDisplayHeight);
		intent.putExtra(KeyManager.decodeText(""), localeEnable);
		intent.putExtra(TextDecoder.decode(""), noSound);
		intent.putExtra(KeyManager.decodeText(""), okButtonParam);
		intent.putExtra(TextDecoder.decode(""), cancelButtonParam);
		intent.putExtra(KeyManager.decodeText(""), editTextParam);
		intent.putExtra(TextDecoder.decode(""), maxKeyPadHeight);
		intent.putExtra(KeyManager.decodeText(""), marginHeight);
		intent.putExtra(TextDecoder.decode(""), numPadBackground);
		intent.putExtra(KeyManager.decodeText(""), numKeyPadButtonHeight);
		intent.putExtra(TextDecoder.decode(""), charKeyPadButtonHeight);
		intent.putExtra(KeyManager.decodeText(""), numPadSrc);
		intent.putExtra(TextDecoder.decode(""), numPadHeight);
		intent.putExtra(KeyManager.decodeText(""), noPadding);
		intent.putExtra(TextDecoder.decode(""), this.fontName);
		intent.putExtra(KeyManager.decodeText(""), customKeypadWidthPx);
		intent.putExtra(TextDecoder.decode(""), customKeypadWidthMargin);
		intent.putExtra(KeyManager.decodeText(""), customKeypadGap);
		intent.putExtra(TextDecoder.decode(""), keypadColumns);
		intent.putExtra(KeyManager.decodeText(""), anyDensity);
		intent.putExtra(TextDecoder.decode(""), showPopupEnabled);
		intent.putExtra(KeyManager.decodeText(""), foregroundDrawableNameSet);
		intent.putExtra(TextDecoder.decode(""), backgroundDrawableName);
		intent.putExtra(KeyManager.decodeText(""), replaceButtonDrawableSet);
		intent.putExtra(TextDecoder.decode(""), deleteButtonDrawableSet);
		intent.putExtra(KeyManager.decodeText(""), toolTipVisible);
		intent.putExtra(TextDecoder.decode(""), useTalkbackViaSpeaker);
		intent.putExtra(KeyManager.decodeText(""), useSerialNumBottomSpecialKey);
		intent.putExtra(TextDecoder.decode(""), useLastSpaceMarking);
		intent.putExtra(KeyManager.decodeText(""), useResetInit);
		intent.putExtra(TextDecoder.decode(""), doneButtonDescription);
		intent.putExtra(KeyManager.decodeText(""), noHeadsetDescription);
		NFilterLOG.i(TextDecoder.decode(""), KeyManager.decodeText(""));
		Activity activity = (Activity) context;
		NFilterLOG.i(TextDecoder.decode(""), KeyManager.decodeText(""));
		if (intent != null){
			activity.startActivityForResult(intent, requestCode);
		}
	}

	private boolean handleKeypadUrl(WebView view, String url, int requestCode) {
		String path = url.substring(url.lastIndexOf('/') + 1);

		NFilterLOG.i(KeyManager.decodeText(""), TextDecoder.decode("") + path);
		if (!path.startsWith(KeyManager.decodeText(""))) { return false; }

		int startIndex = path.lastIndexOf('?');
		path = path.substring(startIndex+1);

		String[] params = path.split(TextDecoder.decode(""));

		String action = "";
		String thisKeyPadMode = "";
		String fieldName = "";
		String title = "";
		String desc = "";
		String maxLength = "";
		String maskType = "";

		for(int i = 0 ; i < params.length ; i++) {
			if (params[i].startsWith(KeyManager.decodeText(""))) { action = params[i].substring(params[i].lastIndexOf('=') + 1); }
			else if (params[i].startsWith(TextDecoder.decode(""))) { thisKeyPadMode = params[i].substring(params[i].lastIndexOf('=') + 1); }
			else if (params[i].startsWith(KeyManager.decodeText(""))) {
				fieldName = params[i].substring(params[i].lastIndexOf('=') + 1);
				try {
					fieldName = URLDecoder.decode(fieldName, charEncoding);
				} catch (UnsupportedEncodingException e) {
				}
			}
			else if (params[i].startsWith(TextDecoder.decode(""))) { maxLength = params[i].substring(params[i].lastIndexOf('=') + 1); }
			else if (params[i].startsWith(KeyManager.decodeText(""))) {
				title = params[i].substring(params[i].lastIndexOf('=') + 1);
				try {
					title = URLDecoder.decode(title, charEncoding);
				} catch (UnsupportedEncodingException e) {
				}
			}
			else if (params[i].startsWith(TextDecoder.decode(""))) {
				String maskLevel = params[i].substring(params[i].lastIndexOf('=') + 1);
				try {
					masking = Integer.parseInt(URLDecoder.decode(maskLevel, charEncoding));
				} catch (UnsupportedEncodingException e) {
				}
			}
			else if (params[i].startsWith(KeyManager.decodeText(""))) {
				desc = params[i].substring(params[i].lastIndexOf('=') + 1);
				try {
					desc = URLDecoder.decode(desc, charEncoding);
				} catch (UnsupportedEncodingException e) {
				}
			}
			else if (params[i].startsWith(TextDecoder.decode(""))) {
				maskType = params[i].substring(params[i].lastIndexOf('=') + 1);
				try {
					maskType = URLDecoder.decode(maskType, charEncoding);
				} catch (UnsupportedEncodingException e) {
				}
			}
		}

		if (action.equals(KeyManager.decodeText(""))) {
			handler.postAtFrontOfQueue(new HideKeyboardTask3(this, view));
		}

		Intent intent = null;

		if (thisKeyPadMode.equals(TextDecoder.decode(""))) {
			intent = new Intent(context, NFilterNum.class);
			intent.putExtra(KeyManager.decodeText(""), originalKeyPad);
		} else if (thisKeyPadMode.equals(TextDecoder.decode(""))) {
			intent = new Intent(context, NFilterSerialNum.class);
			intent.putExtra(KeyManager.decodeText(""), emptyButtonRes);
		} else if (thisKeyPadMode.equals(TextDecoder.decode(""))) {
			intent = new Intent(context, NFilterChar.class);
			intent.putExtra(KeyManager.decodeText(""), shiftNumber);
			intent.putExtra(TextDecoder.decode(""), asciiMode);
			intent.putExtra(KeyManager.decodeText(""), supportCertKeypad);
		}

		if (intent == null) {
			return true;
		}

		if (xmlUrl != null && !xmlUrl.equals("")) { intent.putExtra(KeyManager.decodeText(""), xmlUrl); }
		else { intent.putExtra(TextDecoder.decode(""), publicKeyBytes); }

		NFilterLOG.i(TextDecoder.decode(""), KeyManager.decodeText("") + desc);
		intent.putExtra(TextDecoder.decode(""), desc);
		NFilterLOG.i(KeyManager.decodeText(""), TextDecoder.decode("") + title);
		intent.putExtra(KeyManager.decodeText(""), title);
		intent.putExtra(TextDecoder.decode(""), descColor);
		intent.putExtra(KeyManager.decodeText(""), descSize);
		intent.putExtra(TextDecoder.decode(""), descSizeLevel);
		intent.putExtra(KeyManager.decodeText(""), descSecond);
		intent.putExtra(TextDecoder.decode(""), descSecondExtra);
		intent.putExtra(KeyManager.decodeText(""), descSecondSize);
		if (fieldName != null) {
			intent.putExtra(TextDecoder.decode(""), new String(fieldName));
		}
		intent.putExtra(KeyManager.decodeText(""), this.focusable);
		NFilterLOG.i(TextDecoder.decode(""), KeyManager.decodeText("") + this.focusable);
		intent.putExtra(TextDecoder.decode(""), thisKeyPadMode);
		intent.putExtra(KeyManager.decodeText(""), padOption);
		intent.putExtra(TextDecoder.decode(""), maxLength + "");
		intent.putExtra(KeyManager.decodeText(""), "");
		intent.putExtra(TextDecoder.decode(""), leftField);
		intent.putExtra(KeyManager.decodeText(""), rightField);
		intent.putExtra(TextDecoder.decode(""), honeycombFullscreen);
		intent.putExtra(KeyManager.decodeText(""), shiftDoubleTap);
		intent.putExtra(TextDecoder.decode(""), idCardNum);
		intent.putExtra(KeyManager.decodeText(""), charKeyMode);
		intent.putExtra(TextDecoder.decode(""), plainNormalDataEnable);
		intent.putExtra(KeyManager.decodeText(""), plainDataEnable);
		intent.putExtra(TextDecoder.decode(""), supportsAnyDensity);
		intent.putExtra(KeyManager.decodeText(""), supportsScreenLargeScreens);
		intent.putExtra(TextDecoder.decode(""), supportsScreenSmallScreens);
		intent.putExtra(KeyManager.decodeText(""), customDisplay);
		intent.putExtra(TextDecoder.decode(""), wifi);
		intent.putExtra(KeyManager.decodeText(""), wifiEnabled);
		intent.putExtra(TextDecoder.decode(""), droidx);
		intent.putExtra(KeyManager.decodeText(""), "" + masking);
		intent.putExtra(TextDecoder.decode(""), backgroundColor);
		intent.putExtra(KeyManager.decodeText(""), this.backgroundKeyPadColor);
		intent.putExtra(TextDecoder.decode(""), customLogo);
		intent.putExtra(KeyManager.decodeText(""), this.customLogoLayout);
		intent.putExtra(TextDecoder.decode(""), functionBar);
		intent.putExtra(KeyManager.decodeText(""), this.editViewSize);
		intent.putExtra(TextDecoder.decode(""), this.editViewHeight);
		intent.putExtra(KeyManager.decodeText(""), this.gravity);
		intent.putExtra(TextDecoder.decode(""), maskType);
		intent.putExtra(KeyManager.decodeText(""), this.customEditViewLayout);
		intent.putExtra(TextDecoder.decode(""), this.serialNumberEditView);
		intent.putExtra(KeyManager.decodeText(""), okCancelChange);
		intent.putExtra(TextDecoder.decode(""), dynamicCustomLogoLayout);
		intent.putExtra(KeyManager.decodeText(""), nfLogo);
		intent.putExtra(TextDecoder.decode(""), locale);
		intent.putExtra(KeyManager.decodeText(""), customDisplaySizeEnabled);
		intent.putExtra(TextDecoder.decode(""), customDisplayWidth);
		intent.putExtra(KeyManager.decodeText(""), customDisplayHeight);
		intent.putExtra(TextDecoder.decode(""), localeEnable);
		intent.putExtra(KeyManager.decodeText(""), noSound);
		intent.putExtra(TextDecoder.decode(""), okButtonParam);
		intent.putExtra(KeyManager.decodeText(""), cancelButtonParam);
		intent.putExtra(TextDecoder.decode(""), editTextParam);
		intent.putExtra(KeyManager.decodeText(""), maxKeyPadHeight);
		intent.putExtra(TextDecoder.decode(""), marginHeight);
		intent.putExtra(KeyManager.decodeText(""), numPadBackground);
		intent.putExtra(TextDecoder.decode(""), numKeyPadButtonHeight);
		intent.putExtra(KeyManager.decodeText(""), charKeyPadButtonHeight);
		intent.putExtra(TextDecoder.decode(""), numPadSrc);
		intent.putExtra(KeyManager.decodeText(""), numPadHeight);
		intent.putExtra(TextDecoder.decode(""), noPadding);
		intent.putExtra(KeyManager.decodeText(""), this.fontName);
		intent.putExtra(TextDecoder.decode(""), customKeypadWidthPx);
		intent.putExtra(KeyManager.decodeText(""), customKeypadWidthMargin);
		intent.putExtra(TextDecoder.decode(""), customKeypadGap);
		intent.putExtra(KeyManager.decodeText(""), keypadColumns);
		intent.putExtra(TextDecoder.decode(""), anyDensity);
		intent.putExtra(KeyManager.decodeText(""), showPopupEnabled);
		intent.putExtra(TextDecoder.decode(""), foregroundDrawableNameSet);
		intent.putExtra(KeyManager.decodeText(""), backgroundDrawableName);
		intent.putExtra(TextDecoder.decode(""), replaceButtonDrawableSet);
		intent.putExtra(KeyManager.decodeText(""), deleteButtonDrawableSet);
		intent.putExtra(TextDecoder.decode(""), toolTipVisible);
		intent.putExtra(KeyManager.decodeText(""), useTalkbackViaSpeaker);
		intent.putExtra(TextDecoder.decode(""), useResetInit);
		intent.putExtra(KeyManager.decodeText(""), doneButtonDescription);
		intent.putExtra(TextDecoder.decode(""), noHeadsetDescription);

		Activity activity = (Activity) context;
		if (intent != null){
			activity.startActivityForResult(intent, requestCode);
		}
		return true;
	}

	private boolean handleViewUrl(final WebView view, final String url, int requestCode) {
		int startIndex;
		boolean retVal = false;
		LayoutInflater layoutInflater;

		/* Release the previous Nfilterview */
		if (nfilterView != null){ nFilterClose(View.GONE); }

		layoutInflater = (LayoutInflater) ((Activity)context).getSystemService(KeyManager.decodeText(""));

		String path = url.substring(url.lastIndexOf('/') + 1);

		if (path.startsWith(TextDecoder.decode(""))) {
			startIndex = path.lastIndexOf('?');
			path = path.substring(startIndex+1);
			String[] params = path.split(KeyManager.decodeText(""));

			String data = "";
			String action = "";
			String maxLength = "";
			String thisKeyPadMode = "";

			for(int i = 0 ; i < params.length ; i++) {
				if (params[i].startsWith(TextDecoder.decode(""))) { action = params[i].substring(params[i].lastIndexOf('=') + 1); }
				else if (params[i].startsWith(KeyManager.decodeText(""))) { thisKeyPadMode = params[i].substring(params[i].lastIndexOf('=') + 1); }
				else if (params[i].startsWith(TextDecoder.decode(""))) {
					data = params[i].substring(params[i].lastIndexOf('=') + 1);
					try {
						data = URLDecoder.decode(data, charEncoding);
					} catch (UnsupportedEncodingException e) {
					}
				}
				else if (params[i].startsWith(KeyManager.decodeText(""))) { maxLength = params[i].substring(params[i].lastIndexOf('=') + 1); }
				else if (params[i].startsWith(TextDecoder.decode(""))
						|| params[i].startsWith(KeyManager.decodeText(""))
						|| params[i].startsWith(TextDecoder.decode(""))
						|| params[i].startsWith(KeyManager.decodeText(""))) {
					String value = params[i].substring(params[i].lastIndexOf('=') + 1);
					try {
						// the decoded value is not used
						URLDecoder.decode(value, charEncoding);
					} catch (UnsupportedEncodingException e) {
					}
				}
			}

			ConfigBuilder builder = new ConfigBuilder();

			builder.setData(data.getBytes());
			builder.setPlainNormalDataEnable(plainNormalDataEnable);
			builder.setPlainDataEnable(plainDataEnable);

			if (xmlUrl != null && !xmlUrl.equals("")) { builder.setXmlUrl(xmlUrl); }
			else { builder.setPublicKeyBytes(publicKeyBytes); }

			builder.setButtonHeight(buttonHeight);
			builder.setMaxLength(!maxLength.equals("") ? Math.min(Integer.parseInt(maxLength), 64) : 64);

			if (action.equals(TextDecoder.decode(""))) {
				handler.postAtFrontOfQueue(new HideKeyboardWebViewRunnable(this, view));
				if (thisKeyPadMode.equals(KeyManager.decodeText(""))) {
					builder.setKeypadType(KEYPADNUM);
					builder.setNumPadBackground(numPadBackground);
					builder.setNumKeyPadButtonHeight(numKeyPadButtonHeight);
					builder.setNumPadSrc(numPadSrc);
					builder.setNumPadHeight(numPadHeight);
					builder.setBezel(bezelSize, bezelColor);

					if (!dynamicView) {
						nfilterView = ((Activity) context).findViewById(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()));
					} else { nfilterView = layoutInflater.inflate(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()), null); }

				} else if (thisKeyPadMode.equals(TextDecoder.decode(""))) {
					builder.setKeypadType(KEYPADSERIALNUM);
					builder.setNumPadBackground(numPadBackground);
					builder.setNumKeyPadButtonHeight(numKeyPadButtonHeight);
					builder.setNumPadSrc(numPadSrc);
					builder.setNumPadHeight(numPadHeight);
					builder.setBezel(bezelSize, bezelColor);
					builder.setNumKeyPadBackgroundColor(numKeyPadBackgroundColor);
					builder.setEmptyButtonRes(emptyButtonRes);

					if (dynamicView) { nfilterView = layoutInflater.inflate(context.getResources().getIdentifier(KeyManager.decodeText(""), TextDecoder.decode(""), context.getPackageName()), null); }
					else { nfilterView = ((Activity) context).findViewById(context.getResources().getIdentifier(KeyManager.decodeText(""), TextDecoder.decode(""), context.getPackageName())); }

				} else if (thisKeyPadMode.equals(KeyManager.decodeText(""))) {
					builder.setCharKeyMode(charKeyMode);
					builder.setKeypadType(KEYPADCHAR);
					builder.setPadOption(padOption);
					builder.setShiftDoubleTap(shiftDoubleTap);
					builder.setFunctionBar(functionBar);
					builder.setShiftNumber(shiftNumber);
					builder.setSupportCertKeypad(supportCertKeypad);
					builder.setAsciiMode(asciiMode);
					builder.setAddToolTipYPos(addToolTipYPos);
					builder.setCharKeyPadButtonHeight(charKeyPadButtonHeight);
					builder.setNumKeyPadBackgroundColor(numKeyPadBackgroundColor);

					if (!dynamicView) { nfilterView = ((Activity) context).findViewById(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName())); }
					else {
						nfilterView = layoutInflater.inflate(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()), null);
					}
				}
			}

			builder.setUseTalkbackViaSpeaker(useTalkbackViaSpeaker);
			builder.setNoHeadsetDescription(noHeadsetDescription);
			builder.setNoPadding(noPadding);
			builder.setParentViewClickable(parentViewClickable);
			builder.setViewTopLayoutable(viewTopLayoutable);
			builder.setBottomDoneButtonVisible(bottomDoneButtonVisible);
			builder.setBottomDeleteButtonVisible(bottomDeleteButtonVisible);
			builder.setBottonDeleteButtonChange(bottonDeleteButtonChange);
			builder.setBottomReplaceButtonVisible(bottomReplaceButtonVisible);
			builder.setOkCancelChange(okCancelChange);
			builder.setBackgroundClickClose(backgroundClickClose);
			builder.setLocale(locale);
			builder.setCustomDisplaySizeEnabled(customDisplaySizeEnabled);
			builder.setCustomDisplayWidth(customDisplayWidth);
			builder.setCustomDisplayHeight(customDisplayHeight);
			builder.setRootLayoutName(rootLayoutName);
			builder.setOriginalKeyPad(originalKeyPad);
			builder.setUsingRootLinearLayout(usingRootLinearLayout);
			builder.setCustomTopToolbar(customTopToolbar);
			builder.setDoneButtonLayout(doneButtonLayout);
			builder.setPreButtonLayout(preButtonLayout);
			builder.setNextButtonLayout(nextButtonLayout);
			builder.setTopToolbarHeight(topToolbarHeight);
			builder.setAnyDensity(anyDensity);
			builder.setShowPopupEnabled(showPopupEnabled);
			builder.setCustomKeypadWidthPosition(customKeypadWidthPosition);
			builder.setCustomKeypadWidthMargin(customKeypadWidthMargin);
			builder.setCustomKeypadGap(customKeypadGap);
			builder.setCustomKeypadPositionX(customKeypadPositionX);
			builder.setCustomKeypadPositions(customKeypadPositions);
			builder.setEmptyClipDataMessage(emptyClipDataMessage);
			builder.setFakeButtonPress(fakeButtonPress);
			builder.setNfilterView(nfilterView);
			builder.setOnClickListener(onClickListener);

			if (maxKeyPadHeight != 0) {
				builder.setMaxKeyPadHeight(maxKeyPadHeight);
			}

			if (marginHeight != 0) { builder.setMarginHeight(marginHeight); }

			builder.setForegroundDrawableNameSet(foregroundDrawableNameSet);
			builder.setBackgroundDrawableName(backgroundDrawableName);
			builder.setReplaceButtonDrawableSet(replaceButtonDrawableSet);
			builder.setDeleteButtonDrawableSet(deleteButtonDrawableSet);
			builder.setNoSound(this.noSound);
			builder.setToolTipVisible(toolTipVisible);
			builder.setUseResetInit(useResetInit);
			builder.setDoneButtonDescription(doneButtonDescription);

			if (dynamicView) { dynamicKeypadController = new SecureInputController(context, builder); } else { filterController = new FilterController(context, builder); }
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Configuration changed.
	 */
	public void configurationChanged() {
		if (dynamicView) {
			if (dynamicKeypadController != null) {
				dynamicKeypadController.stopSession();
			}
		} else {
			if (filterController != null) {
				filterController.resume();
			}
		}
	}

	/**
	 * Delete option.
	 */
	public void deleteOption() {
		if (filterController != null) {
			filterController.stop();
		}
	}

	/**
	 * Finish.
	 */
	public void finish() {
		Intent intent = new Intent(TextDecoder.decode(""));
		context.sendBroadcast(intent);
	}

	/**
	 * Gets the done button description.
	 */
	public String getDoneButtonDescription() {
		return doneButtonDescription;
	}

	/**
	 * get encdata with the given public key.
	 *
	 * @param publicKey the public key
	 * @param plainText the data mode
	 * @param plainData the plain data
	 * @return the encrypted data
	 */
	public String getLocalEncdata(String publicKey,
								  String plainText,
								  byte[] plainData) {
		if ((plainText == null)||(plainData == null)) return "";
		publicKeyBytes = publicKey.getBytes();
		String encData = getEncryptedData(plainText, plainData);
		return encData;
	}

	public String getLocalEncdata(String plainText, byte[] plainData) {
		if ((plainText == null)||(plainData == null)) return "";
		String encData = getEncryptedData(plainText, plainData);

		return encData;
	}

	/**
	 * Gets the no headset description.
	 */
	public String getNoHeadsetDescription() {
		return noHeadsetDescription;
	}

	public View getParentView() {
		return parentView;
	}

	/**
	 * Gets the version.
	 *
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Checks if is activity for xml.
	 *
	 * @return true, if is activity for xml
	 */
	public boolean isActivityForXml() {
		return activityForXml;
	}

	/**
	 * Checks if is botton delete button change.
	 *
	 * @return true, if is botton delete button change
	 */
	public boolean isBottonDeleteButtonChange() {
		return bottonDeleteButtonChange;
	}

	/**
	 * Gets the visibility of the nFilter view.
	 *
	 * @return the visibility, or GONE if there is no view
	 */
	public int isNFilterViewVisibility() {
		if (nfilterView == null) {
			return View.GONE;
		}
		return nfilterView.getVisibility();
	}

	/**
	 * Checks if is use last space marking.
	 *
	 * @return true, if is use last space marking
	 */
	public boolean isUseLastSpaceMarking() {
		return useLastSpaceMarking;
	}

	/**
	 * Checks if is use reset init.
	 *
	 * @return true, if is use reset init
	 */
	public boolean isUseResetInit() {
		return useResetInit;
	}

	/**
	 * Checks if is use serial num bottom sepcial key.
	 *
	 * @return true, if is use serial num bottom sepcial key
	 */
	public boolean isUseSerialNumBottomSepcialKey() {
		return useSerialNumBottomSpecialKey;
	}

	public void nFilterClear() {
		if (this.nfilterView != null){
			if (filterController != null){
				filterController.pause();
				filterController.close();
				filterController = null;
			}
			if (dynamicKeypadController != null){
				dynamicKeypadController.startSession();
				dynamicKeypadController = null;
			}

			/* view resource released */
			if (nfilterView.getDrawingCache() != null){
				nfilterView.destroyDrawingCache();
			}

			ViewUtils.recycleView(nfilterView);
			ViewGroup group = (ViewGroup) nfilterView.getParent();
			if (group != null) { group.removeView(nfilterView); }
			nfilterView = null;
			context = null;
		}
	}

	/**
	 * Closes or hides the nFilter view.
	 *
	 * @return true, if the view was not visible
	 */
	public boolean nFilterClose(int value) {
		if (nfilterView != null && View.VISIBLE == nfilterView.getVisibility()) {
			if (View.GONE == value) {
				nfilterView.setVisibility(View.GONE);
				if (filterController != null){
					filterController.pause();
					filterController.destroy();
					filterController = null;
				}
				if (dynamicKeypadController != null){
					dynamicKeypadController = null;
				}
			}else if(View.INVISIBLE == value){
				nfilterView.setVisibility(value);
			}
			return false;
		}
		return true;
	}

	/**
	 * Handle nfilter event.
	 *
	 * @param value the value
	 */
	@Deprecated

	public void nFilterVisibility(int value) {
		if(nfilterView != null){
			if(value == View.GONE){
				if (dynamicKeypadController != null){
					dynamicKeypadController.startSession();
				}
			}
			nfilterView.setVisibility(value);

		}
	}

	@Deprecated
	public View onDynamicViewNFilter(long thisKeyPadMode) {
		dynamicView = true;
		onViewNFilter(thisKeyPadMode);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
		dynamicKeypadController.getCurrentView().setLayoutParams(params);
		return dynamicKeypadController.getCurrentView();
	}

	@Deprecated
	public void onNFilter(View view, int keyPadType, int maxLength, String desc, String maskType, int requestCode) {
		long thisKeyPadMode = keyPadType != 200 && keyPadType == 100 ? KEYPADNUM : KEYPADCHAR;
		NFilterLOG.i(TextDecoder.decode(""),
				KeyManager.decodeText("") + thisKeyPadMode + TextDecoder.decode("") + keyPadType);
		onNFilter(view, thisKeyPadMode, maxLength, desc, maskType, requestCode);
	}

	public void onNFilter(View view, long thisKeyPadMode, int requestCode) {
		launchKeypadIntent(view, thisKeyPadMode, null, null, null, null, -1, false, false, -1, requestCode);
	}

	@Deprecated
	public void onNFilter(View view, long thisKeyPadMode, int maxLength, String desc, String maskType, int requestCode) {
		onNFilter(view, thisKeyPadMode, null, maxLength, desc, maskType, 0, requestCode);
	}

	@Deprecated
	public void onNFilter(View view, long thisKeyPadMode, int maxLength, String desc, String maskType, int masking,
			int requestCode) {
		onNFilter(view, thisKeyPadMode, null, maxLength, desc, maskType, 0, masking, requestCode);
	}

	@Deprecated
	public void onNFilter(View view, long thisKeyPadMode, String fieldName, int maxLength, String desc, String maskType,
			int charKeyMode, int requestCode) {
		launchKeypadIntent(view, thisKeyPadMode, fieldName, "" + maxLength, desc, maskType, charKeyMode, true, false, -1,
				requestCode);
	}

	@Deprecated
	public void onNFilter(View view, long thisKeyPadMode, String fieldName, int maxLength, String desc, String maskType,
			int charKeyMode, int masking, int requestCode) {
		launchKeypadIntent(view, thisKeyPadMode, fieldName, "" + maxLength, desc, maskType, charKeyMode, true, false,
				masking, requestCode);
	}

	@Deprecated
	public void onNFilter(View view, long thisKeyPadMode, String fieldName, int maxLength, String desc, String maskType,
			int charKeyMode, boolean isMaskType, int requestCode) {
		launchKeypadIntent(view, thisKeyPadMode, fieldName, "" + maxLength, desc, maskType, charKeyMode, isMaskType, false,
				-1, requestCode);
	}

	@Deprecated
	public void onNFilter(View view, long thisKeyPadMode, String fieldName, int maxLength, String desc, String maskType,
			int charKeyMode, boolean isMaskType, int masking, int requestCode) {
		launchKeypadIntent(view, thisKeyPadMode, fieldName, "" + maxLength, desc, maskType, charKeyMode, isMaskType, false,
				masking, requestCode);
	}

	@Deprecated
	public void onNFilter(View view, long thisKeyPadMode, String fieldName, int maxLength, String desc, String maskType,
			int charKeyMode, boolean isMaskType, boolean isMaskLevel, int requestCode) {
		launchKeypadIntent(view, thisKeyPadMode, fieldName, "" + maxLength, desc, maskType, charKeyMode, isMaskType,
				isMaskLevel, -1, requestCode);
	}

	public View onViewNFilter(long thisKeyPadMode, boolean value) {
		ConfigBuilder builder = new ConfigBuilder();
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(KeyManager.decodeText(""));

		builder.setData(fieldNameBytes);
		if (xmlUrl != null && !xmlUrl.equals("")) { builder.setXmlUrl(xmlUrl); }
		else { builder.setPublicKeyBytes(publicKeyBytes); }

		builder.setMaxLength(maxLength);
		builder.setPlainNormalDataEnable(plainNormalDataEnable);
		builder.setPlainDataEnable(plainDataEnable);
		builder.setUseTalkbackViaSpeaker(useTalkbackViaSpeaker);

		if (thisKeyPadMode == KEYPADCHAR) {
			builder.setPadOption(padOption);
			builder.setShiftDoubleTap(shiftDoubleTap);
			builder.setCharKeyMode(charKeyMode);
			builder.setFunctionBar(functionBar);
			builder.setShiftNumber(shiftNumber);
			builder.setSupportCertKeypad(supportCertKeypad);
			builder.setAddToolTipYPos(addToolTipYPos);
			builder.setCharKeyPadButtonHeight(charKeyPadButtonHeight);

			if (!dynamicView) {
				if (!activityForXml) {
					nfilterView = layoutInflater.inflate(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()), null);
					nfilterView.setId(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()));
				} else {
					nfilterView = ((Activity) context).findViewById(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()));
				}
			} else {
				nfilterView = layoutInflater.inflate(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()), null);
			}
		} else if (thisKeyPadMode == KEYPADNUM) {
			builder.setNumPadBackground(numPadBackground);
			builder.setNumKeyPadButtonHeight(numKeyPadButtonHeight);
			builder.setNumPadSrc(numPadSrc);
			builder.setNumPadHeight(numPadHeight);
			builder.setBezel(bezelSize, bezelColor);
			builder.setNumKeyPadBackgroundColor(numKeyPadBackgroundColor);

			if (!dynamicView) {
				if (!activityForXml) {
					nfilterView = layoutInflater.inflate(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()), null);
					nfilterView.setId(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()));
				} else {
					nfilterView = ((Activity) context).findViewById(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()));
				}
			} else {
				nfilterView = layoutInflater.inflate(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()), null);
			}
		} else if (thisKeyPadMode == KEYPADSERIALNUM) {
			builder.setNumPadBackground(numPadBackground);
			builder.setNumKeyPadButtonHeight(numKeyPadButtonHeight);
			builder.setNumPadSrc(numPadSrc);
			builder.setNumPadHeight(numPadHeight);
			builder.setBezel(bezelSize, bezelColor);
			builder.setNumKeyPadBackgroundColor(numKeyPadBackgroundColor);
			builder.setEmptyButtonRes(emptyButtonRes);

			if (!dynamicView) {
				if (!activityForXml) {
					nfilterView = layoutInflater.inflate(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()), null);
					nfilterView.setId(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()));
				} else {
					nfilterView = ((Activity) context).findViewById(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()));
				}
			} else {
				nfilterView = layoutInflater.inflate(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()), null);
			}
		} else if (thisKeyPadMode == KEYPADPINNUM) {
			builder.setNumPadBackground(numPadBackground);
			builder.setNumKeyPadButtonHeight(numKeyPadButtonHeight);
			builder.setNumPadSrc(numPadSrc);
			builder.setNumPadHeight(numPadHeight);
			builder.setBezel(bezelSize, bezelColor);
			builder.setNumKeyPadBackgroundColor(numKeyPadBackgroundColor);
			builder.setDesc(desc);
			builder.setDescSecond(descSecond);
			builder.setSerialNumBottomText(serialNumBottomText);

			if (activityForXml) {
				nfilterView = ((Activity) context).findViewById(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()));
			} else {
				nfilterView = parentView.findViewById(context.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()));
				builder.setParentView(parentView);
			}
		}

		builder.setNoPadding(noPadding);
		builder.setButtonHeight(buttonHeight);
		builder.setParentViewClickable(parentViewClickable);
		builder.setViewTopLayoutable(viewTopLayoutable);
		builder.setBottomDoneButtonVisible(bottomDoneButtonVisible);
		builder.setBottomDeleteButtonVisible(bottomDeleteButtonVisible);
		builder.setBottomReplaceButtonVisible(bottomReplaceButtonVisible);
		builder.setBottonDeleteButtonChange(bottonDeleteButtonChange);
		builder.setOkCancelChange(okCancelChange);
		builder.setBackgroundClickClose(backgroundClickClose);
		builder.setLocale(locale);
		builder.setCustomDisplaySizeEnabled(customDisplaySizeEnabled);
		builder.setCustomDisplayWidth(customDisplayWidth);
		builder.setCustomDisplayHeight(customDisplayHeight);
		builder.setKeypadType(thisKeyPadMode);
		builder.setCustomDisplaySizeEnabled(customDisplaySizeEnabled);
		builder.setCustomDisplayWidth(customDisplayWidth);
		builder.setCustomDisplayHeight(customDisplayHeight);
		builder.setRootLayoutName(rootLayoutName);
		builder.setOriginalKeyPad(originalKeyPad);
		builder.setNfilterView(nfilterView);
		builder.setActivityForXml(activityForXml);
		builder.setUseSerialNumBottomSpecialKey(useSerialNumBottomSpecialKey);
		builder.setCustomTopToolbar(customTopToolbar);
		builder.setDoneButtonLayout(doneButtonLayout);
		builder.setPreButtonLayout(preButtonLayout);
		builder.setNextButtonLayout(nextButtonLayout);
		builder.setTopToolbarHeight(topToolbarHeight);
		builder.setAnyDensity(anyDensity);
		builder.setShowPopupEnabled(showPopupEnabled);
		builder.setCustomKeypadWidthPosition(customKeypadWidthPosition);
		builder.setCustomKeypadWidthMargin(customKeypadWidthMargin);
		builder.setCustomKeypadGap(customKeypadGap);
		builder.setCustomKeypadPositionX(customKeypadPositionX);
		builder.setCustomKeypadPositions(customKeypadPositions);
		builder.setUsingRootLinearLayout(usingRootLinearLayout);
		builder.setEmptyClipDataMessage(emptyClipDataMessage);
		builder.setFakeButtonPress(fakeButtonPress);
		builder.setNfilterView(nfilterView);
		builder.setOnClickListener(onClickListener);

		if (maxKeyPadHeight != 0) {
			builder.setMaxKeyPadHeight(maxKeyPadHeight);
		}

		if (marginHeight != 0) { builder.setMarginHeight(marginHeight); }

		builder.setForegroundDrawableNameSet(foregroundDrawableNameSet);
		builder.setBackgroundDrawableName(backgroundDrawableName);
		builder.setReplaceButtonDrawableSet(replaceButtonDrawableSet);
		builder.setDeleteButtonDrawableSet(deleteButtonDrawableSet);
		builder.setNoSound(this.noSound);
		builder.setToolTipVisible(toolTipVisible);
		builder.setUseResetInit(useResetInit);
		builder.setDoneButtonDescription(doneButtonDescription);
		builder.setNoHeadsetDescription(noHeadsetDescription);

		if (dynamicView) { dynamicKeypadController = new SecureInputController(context, builder); } else { filterController = new FilterController(context, builder); }
		return nfilterView;
	}

	public void onViewNFilter(long thisKeyPadMode) {
		onViewNFilter(thisKeyPadMode, false);
	}

	/**
	 * Register receiver. must be unregistered when released.
	 *
	 * @see NFilter#unregisterReceiver
	 */
	@Deprecated
	public void registerReceiver() {
		if (HeadSetIntentReceiver.getInstance(context).getEnabled() == false) {
			HeadSetIntentReceiver.getInstance(context).setEnabled(true);
			HeadSetIntentReceiver.getInstance(context).register();
		}
	}

	/**
	 * Replace pincode.
	 */
	public void replacePincode() {
		try{

			final View v = nfilterView.findViewById(nfilterView.getResources().getIdentifier(TextDecoder.decode(""), KeyManager.decodeText(""), context.getPackageName()));

			if(v != null) v.performClick();

		} catch (Exception e){

			e.printStackTrace();
		}
	}

	/**
	 * Reset data.
	 */
	public void resetData() {
		if (filterController != null) {
			filterController.start();
		}
	}

	/**
	 * Sets the ASCII.
	 *
	 * @param value the new ASCII
	 */
	@Deprecated

	public void setASCII(boolean value) {
		this.asciiMode = value;
	}

	/**
	 * Sets the activity for xml.
	 *
	 * @param value the new activity for xml
	 */
	public void setActivityForXml(boolean value) {
		this.activityForXml = value;
	}

	/**
	 * Sets the adds the tool tip y position.
	 *
	 * @param value the new adds the tool tip y position
	 */
	@Deprecated
	public void setAddToolTipYPos(int value) {
		this.addToolTipYPos = value;
	}

	/**
	 * Sets the any density.
	 *
	 * @param value the new any density
	 */
	public void setAnyDensity(boolean value) {
		this.anyDensity = value;
	}

	/**
	 * Sets the background drawable name.
	 *
	 * @param value the new background drawable name
	 */
	public void setBackGroundDrawableName(String value) {
		this.backgroundDrawableName = value;
	}

	/**
	 * Sets the background click close.
	 *
	 * @param value the new background click close
	 */
	public void setBackgroundClickClose(boolean value) {
		this.backgroundClickClose = value;
	}

	/**
	 * Sets the background color.
	 *
	 * @param value the new background color
	 */
	@Deprecated

	public void setBackgroundColor(String value) {
		this.backgroundColor = value;
	}

	/**
	 * Sets the background key pad color.
	 *
	 * @param value the new background key pad color
	 */
	@Deprecated

	public void setBackgroundKeyPadColor(String value) {
		this.backgroundKeyPadColor = value;
	}

	/**
	 * Sets the bezel size with color.
	 *
	 * @param size the size
	 * @param color the color

	 */
	public void setBezelSizeWithColor(float size, String color) {
		this.bezelSize = (int)NFilterUtils.convertDpToPixel(size, context);
		this.bezelColor = Color.parseColor(color);
	}

	/**
	 * Sets the bottom delete button visible.
	 *
	 * @param value the new bottom delete button visible
	 */
	public void setBottomDeleteButtonVisible(boolean value) {
		this.bottomDeleteButtonVisible = value;
	}

	/**
	 * Sets the bottom done button visible.
	 *
	 * @param value the new bottom done button visible
	 */
	public void setBottomDoneButtonVisible(boolean value) {
		this.bottomDoneButtonVisible = value;
	}

	/**
	 * Sets the bottom replace button visible.
	 *
	 * @param value the new bottom replace button visible
	 */
	public void setBottomReplaceButtonVisible(boolean value) {
		this.bottomReplaceButtonVisible = value;
	}

	/**
	 * Sets the botton delete button change.
	 *
	 * @param value the new botton delete button change
	 */
	public void setBottonDeleteButtonChange(boolean value) {
		this.bottonDeleteButtonChange = value;
	}

	/**
	 * Sets the button height.
	 *
	 * @param value the new button height
	 */
	@Deprecated

	public void setButtonHeight(int value) {
		this.buttonHeight = (int)NFilterUtils.convertDpToPixel((float)value, context);
	}

	/**
	 * Sets the cancel buttn param.
	 *
	 * @param top the top
	 * @param left the left

	 */
	public void setCancelButtnParam(int top, int left) {
		this.cancelButtonParam = top + TextDecoder.decode("") + left;
	}

	/**
	 * Sets the char enc.
	 *
	 * @param s the data
	 */
	@Deprecated

	public void setCharEnc(String s) {
		charEncoding = s;
	}

	/**
	 * Sets the char key mode.
	 *
	 * @param s the data
	 */
	public void setCharKeyMode(int s) {
		charKeyMode = s;
	}

	/**
	 * Sets the char key pad button height.
	 *
	 * @param value the new char key pad button height
	 */
	public void setCharKeyPadButtonHeight(int value) {
		this.charKeyPadButtonHeight = (int)NFilterUtils.convertDpToPixel(value, context);
	}

	/**
	 * Sets the curr activity.
	 *
	 * @param context the new curr activity
	 */
	public void setCurrActivity(Context context) {
		this.context = context;
	}

	/**
	 * Sets the custom display.
	 *
	 * @param value the new custom display
	 */
	public void setCustomDisplay(boolean value) {
		this.customDisplay = value;
	}

	/**
	 * Sets the custom display size.
	 *
	 * @param enabled the enabled
	 * @param width the width
	 * @param height the height

	 */
	@Deprecated
	public void setCustomDisplaySize(boolean enabled, int width, int height) {
		this.customDisplaySizeEnabled = enabled;
		this.customDisplayWidth = width;
		this.customDisplayHeight = height; }

	/**
	 * Sets the custom edit view layout.
	 *
	 * @param value the new custom edit view layout
	 */
	public void setCustomEditViewLayout(String value) {
		this.customEditViewLayout = value;
	}

	/**
	 * Sets the custom keypad width.
	 *
	 * @param widthPercent the width percent
	 * @param customKeypadWidthMargin the custom keypad width margin
	 * @param customKeypadGap the custom keypad gap
	 * @param keypadColumns the keypad columns

	 */
	public void setCustomKeypadWidth(int widthPercent,
									 int customKeypadWidthMargin,
									 int customKeypadGap,
									 int keypadColumns) {
		// widthpercent: 1 ~ 100;
		if (widthPercent <= 0 || widthPercent >= 101) {
			throw new IllegalArgumentException(KeyManager.decodeText(""));
		}

		int displayWidth = NFilterUtils.getRealDisplaySize(context)[0];
		float w = (float)displayWidth * widthPercent / 100.0f;
		this.customKeypadWidthPx = (int)w;
		if (customKeypadWidthMargin != 0) {
			this.customKeypadWidthMargin = customKeypadWidthMargin;
		}
		if (customKeypadGap != 0) {
			this.customKeypadGap = customKeypadGap;
		}
		if (keypadColumns != 0) {
			this.keypadColumns = keypadColumns;
		}
	}

	/**
	 * Sets the custom keypad width with position.
	 *
	 * @param widthPercent the width percent
	 * @param customKeypadWidthMargin the custom keypad width margin
	 * @param customKeypadGap the custom keypad gap
	 * @param customKeypadPositionX the custom keypad position x
	 * @param customKeypadPositions the custom keypad positions

	 */
	public void setCustomKeypadWidthWithPosition(int widthPercent,
												 int customKeypadWidthMargin,
												 int customKeypadGap,
												 int customKeypadPositionX,
												 int[] customKeypadPositions) {
		// widthpercent: 1 ~ 100;
		if (widthPercent <= 0 || widthPercent >= 101) { throw new IllegalArgumentException(KeyManager.decodeText("")); }

		this.customKeypadWidthPosition = widthPercent;
		if (customKeypadWidthMargin != 0) {
			this.customKeypadWidthMargin = customKeypadWidthMargin;
		}
		if (customKeypadGap != 0) {
			this.customKeypadGap = customKeypadGap;
		}
		if (customKeypadPositionX != 0) {
			this.customKeypadPositionX = customKeypadPositionX;
		}
		if (customKeypadPositions != null) {
			this.customKeypadPositions = customKeypadPositions;
		}
	}

	/**
	 * Sets the custom logo.
	 *
	 * @param value the new custom logo
	 */
	public void setCustomLogo(String value) {
		this.customLogo = value;
	}

	/**
	 * Sets the custom logo.
	 *
	 * @param value the value
	 * @param top the top
	 * @param left the left
	 * @param height the height
	 * @param width the width

	 */
	public void setCustomLogo(String value, int top, String left, String height, String width) {
		this.customLogo = value + KeyManager.decodeText("") + top + TextDecoder.decode("") + left
				+ KeyManager.decodeText("") + height + TextDecoder.decode("") + width;
	}

	/**
	 * Sets the custom logo layout.
	 *
	 * @param value the new custom logo layout
	 */
	@Deprecated
	public void setCustomLogoLayout(boolean value) {
		this.customLogoLayout = value;
	}

	/**
	 * Sets the custom ok cancel.
	 *
	 * @param ok the ok
	 * @param cancel the cancel
	 */
	public void setCustomOkCancel(String ok, String cancel ) {
		this.customLogo = TextDecoder.decode("") + ok + KeyManager.decodeText("") + cancel;
	}

	/**
	 * Sets the custom top toolbar.
	 *
	 * @param value the new custom top toolbar
	 */
	public void setCustomTopToolbar(boolean value) {
		this.customTopToolbar = value;
	}

	/**
	 * Sets the delete button drawable set.
	 *
	 * @param deleteButtonDrawableNameResDefault the delete button drawable name res default
	 * @param deleteButtonDrawableNameResSelect the delete button drawable name res select
	 */
	public void setDeleteButtonDrawableSet(String deleteButtonDrawableNameResDefault, String deleteButtonDrawableNameResSelect) {
		this.deleteButtonDrawableSet = new String[] {deleteButtonDrawableNameResDefault, deleteButtonDrawableNameResSelect};
	}

	/**
	 * Sets the desc.
	 *
	 * @param value the new desc
	 */
	public void setDesc(String value) {
		this.desc = value;
	}

	/**
	 * Sets the desc.
	 *
	 * @param desc the desc
	 * @param fontColor the font color
	 * @param fontSize the font size
	 */
	public void setDesc(String desc, String fontColor, int fontSize) {
		this.desc = desc;
		this.descColor = fontColor;
		this.descSize = fontSize;
	}

	/**
	 * Sets the desc color.
	 *
	 * @param value the new desc color
	 */
	public void setDescColor(String value) {
		this.descColor = value;
	}

	/**
	 * Sets the desc second.
	 *
	 * @param value the new desc second
	 */
	@Deprecated

	public void setDescSecond(String value) {
		NFilter.descSecond = value;
	}

	/**
	 * Sets the desc second.
	 *
	 * @param s the s
	 * @param color the color
	 * @param size the size
	 */
	@Deprecated

	public void setDescSecond(String s, String color, int size) {
		NFilter.descSecond = s;
		NFilter.descSecondExtra = color;
		NFilter.descSecondSize = size;
	}

	/**
	 * Sets the desc size.
	 */
	public void setDescSize(int value) {
		this.descSize = value;
	}

	public void setDescSize(int value, int level) {
		this.descSize = value;
		if(level >= 0 && level <= 4) { descSizeLevel = level; }
		else { descSizeLevel = 0; }
	}

	/**
	 * Sets the done button description.
	 *
	 * @param value the new done button description
	 */
	public void setDoneButtonDescription(String value) {
		this.doneButtonDescription = value;
	}

	/**
	 * Sets the done button layout.
	 *
	 * @param left the left
	 * @param right the right
	 */
	public void setDoneButtonLayout(int left, int right) {
		this.doneButtonLayout = (int)NFilterUtils.convertDpToPixel((float)left, context) + KeyManager.decodeText("") + (int)NFilterUtils.convertDpToPixel((float)right, context); }

	/**
	 * Sets the droidx.
	 *
	 * @param value the new droidx
	 */
	@Deprecated

	public void setDroidx(boolean value) {
		this.droidx = value;
	}

	/**
	 * Sets the dynamic custom logo layout.
	 *
	 * @param value the new dynamic custom logo layout
	 */
	@Deprecated

	public void setDynamicCustomLogoLayout(boolean value) {
		setCustomLogoLayout(true);
		this.dynamicCustomLogoLayout = value; }

	/**
	 * Sets the edits the text param.
	 *
	 * @param top the top
	 * @param left the left
	 * @param size the size

	 */
	public void setEditTextParam(int top, int left, int size) {
		this.editTextParam = top + TextDecoder.decode("") + left + KeyManager.decodeText("") + size;
	}

	/**
	 * Sets the edits the view height.
	 *
	 * @param value the new edits the view height
	 */
	public void setEditViewHeight(int value) {
		this.editViewHeight = (int)NFilterUtils.convertPixelsToDp((float)value, context);
	}

	/**
	 * Sets the edits the view size.
	 *
	 * @param value the new edits the view size
	 */
	public void setEditViewSize(int value) {
		this.editViewSize = value;
	}

	/**
	 * Sets the empty button res.
	 *
	 * @param value the new empty button res
	 */
	public void setEmptyButtonRes(String value) {
		this.emptyButtonRes = value;
	}

	/**
	 * Sets the empty clip data message.
	 *
	 * @param value the new empty clip data message
	 */
	public void setEmptyClipDataMessage(String value) {
		this.emptyClipDataMessage = value;
	}

	/**
	 * Sets the enc.
	 *
	 * @param s the s
	 */
	public void setEnc(String s) {
		charEncoding = s;
	}

	/**
	 * Sets the fake button press.
	 *
	 * @param value the new fake button press
	 */
	public void setFakeButtonPress(boolean value) {
		this.fakeButtonPress = value;
	}

	/**
	 * Sets the field name.
	 *
	 * @param s the data
	 */
	public void setFieldName(String s) { fieldNameBytes = (s.getBytes()); }

	/**
	 * Sets the focusable.
	 *
	 * @param value the new focusable
	 */
	public void setFocusable(boolean value) {
		this.focusable = value;
	}

	/**
	 * Sets the font name.
	 *
	 * @param value the new font name
	 */
	public void setFontName(String value) {
		this.fontName = value;
	}

	/**
	 * Sets the foreground drawable name set.
	 *
	 * @param value the value
	 */
	public void setForegroundDrawableNameSet(HashMap<Integer, String> value) {
		this.foregroundDrawableNameSet = value;
	}

	/**
	 * Sets the function bar.
	 *
	 * @param value the new function bar
	 */
	public void setFunctionBar(long value) {
		this.functionBar = value;
	}

	/**
	 * Sets the gravity.
	 *
	 * @param value the new gravity
	 */
	public void setGravity(int value) {
		this.gravity = value;
	}

	/**
	 * Sets the honeycomb fullscreen.
	 *
	 * @param honeycombFlag the new honeycomb fullscreen
	 */
	public void setHoneycombFullscreen(boolean honeycombFlag) {
		this.honeycombFullscreen = honeycombFlag;
	}

	/**
	 * Sets the ID card num.
	 *
	 * @param onoff the new ID card num
	 */
	public void setIDCardNum(boolean onoff) {
		NFilter.idCardNum = onoff;
	}

	/**
	 * Sets the left field.
	 *
	 * @param value the new left field
	 */
	@Deprecated

	public void setLeftField(boolean value) {
		this.leftField = value;
	}

	/**
	 * Sets the locale.
	 *
	 * @param s the new locale
	 */
	public void setLocale(String s) {
		this.locale = (s == null || s.trim().equals(""))
				? context.getResources().getConfiguration().locale.getDisplayLanguage() : s;
	}

	/**
	 * Sets the locale enable.
	 *
	 * @param value the new locale enable
	 */
	public void setLocaleEnable(boolean value) {
		this.localeEnable = value;
	}

	/**
	 * Sets the margin height.
	 *
	 * @param value the new margin height
	 */
	@Deprecated

	public void setMarginHeight(int value) {
		this.marginHeight = (int)NFilterUtils.convertDpToPixel(value, context);
	}

	/**
	 * Sets the masking level.
	 *
	 * @param level the new masking level
	 */
	public void setMasking(int level) {
		this.masking = level;
	}

	/**
	 * Sets the max key pad height.
	 *
	 * @param value the new max key pad height
	 */
	@Deprecated

	public void setMaxKeyPadHeight(int value) {
		this.maxKeyPadHeight = (int)NFilterUtils.convertDpToPixel(value, context);
	}

	/**
	 * Sets the max length.
	 *
	 * @param maxLength the new max length
	 */
	public void setMaxLength(int maxLength) { this.maxLength = Math.min(maxLength, 64); }

	/**
	 * Sets the next button layout.
	 *
	 * @param left the left
	 * @param right the right
	 */
	public void setNextButtonLayout(int left, int right) {
		this.nextButtonLayout = (int)NFilterUtils.convertDpToPixel((float)left, context) + KeyManager.decodeText("") + (int)NFilterUtils.convertDpToPixel((float)right, context); }

	/**
	 * Sets the nf logo.
	 *
	 * @param nfLogo the new nf logo
	 */
	@Deprecated
	public void setNfLogo(Bitmap nfLogo) { this.nfLogo = scaleLogoForScreen(nfLogo); }

	public void setNoHeadsetDescription(String value) {
		this.noHeadsetDescription = value;
	}

	public void setNoPadding(boolean value) {
		this.noPadding = value;
	}

	/**
	 * Sets the no sound.
	 *
	 * @param value the new no sound
	 */
	public void setNoSound(boolean value) {
		this.noSound = value;
	}

	/**
	 * Sets the num key pad back ground color.
	 *
	 * @param value the new num key pad back ground color
	 */
	public void setNumKeyPadBackGroundColor(String value) {
		this.numKeyPadBackgroundColor = Color.parseColor(value);
	}

	/**
	 * Sets the num key pad button height.
	 *
	 * @param value the new num key pad button height
	 */
	public void setNumKeyPadButtonHeight(int value) {
		this.numKeyPadButtonHeight = (int)NFilterUtils.convertDpToPixel(value, context);
	}

	/**
	 * Sets the num pad background.
	 *
	 * @param value the new num pad background
	 */
	@Deprecated

	public void setNumPadBackground(String value) {
		this.numPadBackground = value;
	}

	public void setNumPadHeight(float value){
		// values outside 0.25 ~ 0.5 are ignored
		if (!(value > 0.5F) && !(value < 0.25F)) {
			this.numPadHeight = value;
		}
	}

	/**
	 * Sets the num pad src.
	 *
	 * @param value the new num pad src
	 */
	@Deprecated

	public void setNumPadSrc(String value) {
		this.numPadSrc = value;
	}

	/**
	 * Sets the ok buttn param.
	 *
	 * @param top the top
	 * @param left the left

	 */
	public void setOkButtnParam(int top, int left) {
		this.okButtonParam = top + TextDecoder.decode("") + left;
	}


	/**
	 * Sets the ok cancel change.
	 *
	 * @param value the new ok cancel change
	 */
	public void setOkCancelChange(boolean value) {
		this.okCancelChange = value;
	}

	/**
	 * Sets the on click.
	 *
	 * @param view the view
	 * @param thisKeyPadMode the key pad mode
	 * @param maxLength the max length
	 * @param desc the desc
	 * @param maskType the mask type
	 * @param requestCode the request code
	 */
	@Deprecated

	public void setOnClick(View view, long thisKeyPadMode, int maxLength, String desc, String maskType, int requestCode) {
		setOnClick(view, thisKeyPadMode, null, maxLength, desc, maskType, 0, requestCode);
	}

	@Deprecated
	public void setOnClick(View view, long thisKeyPadMode, String fieldName, int maxLength, String desc, String maskType, int charKeyMode, int requestCode) {
		view.setOnClickListener(new FilterClickListener(this, view, thisKeyPadMode, fieldName, maxLength, desc, maskType, charKeyMode, requestCode));
	}

	/**
	 * Sets the on click listener.
	 *
	 * @param onClickListener the new on click listener
	 */
	public void setOnClickListener(NFilterOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Deprecated

	public View setOnDynamicViewNFilter(final WebView view, String url, int requestCode){
		dynamicView = true;
		this.handleViewUrl(view, url, requestCode);
		return dynamicKeypadController.getCurrentView();
	}

	@Deprecated
	public void setOnNFilter(View view, int thisKeyPadMode, int maxLength, String desc, String maskType, int requestCode) {
		setOnNFilter(view, thisKeyPadMode, null, maxLength, desc, maskType, charKeyMode, true, false, requestCode);
	}

	@Deprecated
	public void setOnNFilter(View view, int thisKeyPadMode, int maxLength, String desc, String maskType, int charKeyMode, int requestCode) {
		setOnNFilter(view, thisKeyPadMode, null, maxLength, desc, maskType, charKeyMode, true, false, requestCode);
	}

	@Deprecated
	public void setOnNFilter(View view, int thisKeyPadMode, String fieldName, int maxLength, String desc, String maskType, int charKeyMode,
			boolean isMaskType, boolean isMaskLevel, int requestCode) {
		view.setOnClickListener(new ClickWrapperListener(this, thisKeyPadMode, fieldName, maxLength, desc, maskType, charKeyMode, requestCode));
		view.setOnFocusChangeListener(new ClickWrapperListener(this, thisKeyPadMode, fieldName, maxLength, desc, maskType, charKeyMode, requestCode));
	}

	/**
	 * Use this Method to get encrypted data and execute nFilter Internal View
	 *
	 * @param view - the WebView that sent the url
	 * @param url - the fake query string for secure input
	 * @param requestCode - request code
	 */
	public boolean setOnNFilter(WebView view, String url, int requestCode) {
		return handleKeypadUrl(view, url, requestCode);
	}

	public boolean setOnViewNFilter(WebView view, String url, int requestCode) {
		return handleViewUrl(view, url, requestCode);
	}

	/**
	 * Enable original keypad.
	 *
	 * @param value the value
	 */
	@Deprecated
	public void setOriginalKeyPad(boolean value) {
		this.originalKeyPad = value;
	}

	/**
	 * Sets the pad option.
	 *
	 * @param option the option
	 */
	public void setPadOption(int option) {
		padOption = option;
	}

	public void setParentView(View value) {this.parentView = value; }

	/**
	 * Sets the parent view clickable.
	 *
	 * @param value the new parent view clickable
	 */
	public void setParentViewClickable(boolean value) {
		this.parentViewClickable = value;
	}

	/**
	 * Sets the plain data enable.
	 *
	 * @param plainDataEnable the new plain data enable
	 */
	public void setPlainDataEnable(boolean plainDataEnable) {
		this.plainDataEnable = plainDataEnable;
	}

	@Deprecated
	public void setPlainNormalDataEnable(boolean plainNormalDataEnable) {
		this.plainNormalDataEnable = plainNormalDataEnable;
	}

	/**
	 * Sets the pre button layout.
	 *
	 * @param left the left
	 * @param right the right
	 */
	public void setPreButtonLayout(int left, int right) {
		this.preButtonLayout = (int)NFilterUtils.convertDpToPixel((float)left, context) + TextDecoder.decode("") + (int)NFilterUtils.convertDpToPixel((float)right, context); }

	/**
	 * Sets the public key.
	 *
	 * @param publicKey the new public key
	 */
	public void setPublicKey(String publicKey) {
		if(publicKey == null) {
			throw new NullPointerException(TextDecoder.decode(""));
		} else if(publicKey.equals("")) {
			throw new IllegalArgumentException(KeyManager.decodeText(""));
		} else if(publicKey.length() != 72) {
			throw new  StringIndexOutOfBoundsException(TextDecoder.decode(""));
		}
		publicKeyBytes = (publicKey.getBytes());
	}

	/**
	 * Sets the replace button drawable set.
	 *
	 * @param replaceButtonDrawableResDefault the replace button drawable res default
	 * @param replaceButtonDrawableResSelect the replace button drawable res select
	 */
	public void setReplaceButtonDrawableSet(String replaceButtonDrawableResDefault, String replaceButtonDrawableResSelect) {
		this.replaceButtonDrawableSet = new String[] {replaceButtonDrawableResDefault, replaceButtonDrawableResSelect}; }

	/**
	 * Sets the right field.
	 *
	 * @param value the new right field
	 */
	@Deprecated
	public void setRightField(boolean value) {
		this.rightField = value;
	}

	/**
	 * Sets the root layout name.
	 *
	 * @param value the new root layout name
	 */
	@Deprecated

	public void setRootLayoutName(String value) {
		this.rootLayoutName = value;
	}

	public void setSerialNumber8EditView(int bottom, int right, int size) {
		this.serialNumberEditView = TextDecoder.decode("") + bottom + KeyManager.decodeText("") + right + TextDecoder.decode("") + size;
	}

	/**
	 * Sets the shift double tap.
	 *
	 * @param value the new shift double tap
	 */
	public void setShiftDoubleTap(boolean value) {
		this.shiftDoubleTap = value;
	}

	/**
	 * Sets the shift number.
	 *
	 * @param value the new shift number
	 */
	public void setShiftNumber(boolean value) {
		this.shiftNumber = value;
	}

	/**
	 * Sets the show popup.
	 *
	 * @param value the new show popup
	 */
	public void setShowPopup(boolean value) {
		this.showPopupEnabled = value;
	}

	/**
	 * Sets the support cert keypad.
	 *
	 * @param value the new support cert keypad
	 */
	public void setSupportCertKeypad(boolean value) {
		this.supportCertKeypad = value;
	}

	/**
	 * Sets the supports any density.
	 *
	 * @param value the new supports any density
	 */
	public void setSupportsAnyDensity(boolean value) {
		this.supportsAnyDensity = value;
	}

	/**
	 * Sets the supports screen large screens.
	 *
	 * @param supportsLargeScreens the new supports screen large screens
	 */
	public void setSupportsScreenLargeScreens(boolean supportsLargeScreens) {
		this.supportsScreenLargeScreens = supportsLargeScreens;
	}

	/**
	 * Sets the supports screen small screens.
	 *
	 * @param value the new supports screen small screens
	 */
	public void setSupportsScreenSmallScreens(boolean value) {
		this.supportsScreenSmallScreens = value;
	}

	/**
	 * Sets the tool tip visible.
	 *
	 * @param value the new tool tip visible
	 */
	public void setToolTipVisible(boolean value) {
		this.toolTipVisible = value;
	}

	/**
	 * Sets the top toolbar height.
	 *
	 * @param value the new top toolbar height
	 */
	public void setTopToolbarHeight(int value) {
		this.topToolbarHeight = (int)NFilterUtils.convertDpToPixel(value, context);
	}

	/**
	 * Sets the use last space marking.
	 *
	 * @param value the new use last space marking
	 */
	public void setUseLastSpaceMarking(boolean value) {
		this.useLastSpaceMarking = value;
	}


	/**
	 * Sets the use reset init.
	 *
	 * @param value the new use reset init
	 */
	public void setUseResetInit(boolean value) {
		this.useResetInit = value;
	}

	/**
	 * Sets the use serial num bottom sepcial key.
	 *
	 * @param value the new use serial num bottom sepcial key
	 */
	public void setUseSerialNumBottomSepcialKey(boolean value) {
		this.useSerialNumBottomSpecialKey = value;
	}

	/**
	 * Sets the use talkback via speaker.
	 *
	 * @param value the new use talkback via speaker
	 */
	public void setUseTalkbackViaSpeaker(boolean value) {
		this.useTalkbackViaSpeaker = value;
	}

	@Deprecated

	public void setUseVoiceOverInSpeaker(boolean value) {
		this.useTalkbackViaSpeaker = value;
	}

	/**
	 * Sets the using root linear layout.
	 *
	 * @param value the new using root linear layout
	 */
	public void setUsingRootLinearLayout(boolean value) {
		this.usingRootLinearLayout = value;
	}

	/**
	 * Sets the view top layoutable.
	 *
	 * @param value the new view top layoutable
	 */
	public void setViewTopLayoutable(boolean value) {
		this.viewTopLayoutable = value;
	}

	public void setWifi(boolean value){
		this.wifi = value;
	}

	public void setWifiEnabled(boolean value){
		this.wifiEnabled = value;
	}


	public void setXmlURL(String xmlURL) {
		if (xmlURL != null) {
			this.xmlUrl = xmlURL;
		}
	}

	/**
	 * Unregister receiver. must be called for prevent leaking
	 */
	@Deprecated
	public void unregisterReceiver() {
		if (HeadSetIntentReceiver.getInstance(context).getEnabled()) {
			HeadSetIntentReceiver.getInstance(context).setEnabled(false);
			HeadSetIntentReceiver.getInstance(context).unregister();
		}
	}
}
