/*
 * Builds a popover keypad whose character keys follow the order of fixed integer tables, with
 * blank dummy keys mixed in at random positions or copied from a given buffer. The constructors
 * store layout options and call initKeypad, which fills keyBuffer, pads it with spaces, inflates
 * the popover layout and calls buildKeypad. buildKeypad sizes everything in computeLayoutSizes,
 * then walks keyBuffer row by row, turning spaces into dummy keys and other entries into image
 * keys, and finally adds the command row. Character keys are recorded in keyMap with their
 * rectangles, so in touch mode 0 onInterceptTouchEvent can hit-test the finger, swap pressed
 * backgrounds and report the key under a lifted finger; in touch mode 1 click listeners and
 * state-list backgrounds do that work.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for command keys and as a touch listener for keys and for itself;
 * onTouch returns false, so it never consumes an event.
 */
public class KeypadViewPopover extends RelativeLayout implements View.OnClickListener, View.OnTouchListener
{
	final public static int mTK_TYPE_TEXT_IMAGE = 0;
	final public static int mTK_TYPE_TEXT_PASSWORD = 1;
	final public static int mTK_TYPE_TEXT_PASSWORD_EX = 2;
	final public static int mTK_TYPE_TEXT_PASSWORD_IMAGE = 3;

	// Keypad type
	final public static int mTK_TYPE_KEYPAD_NUMBER = 4;
	/**
	 * Values 4 to 9 choose the string table in initKeypad and buildKeypad; the switches there have
	 * no default branch.
	 */
	final public static int mTK_TYPE_KEYPAD_QWERTY_LOWER = 5;
	final public static int mTK_TYPE_KEYPAD_QWERTY_UPPER = 6;
	final public static int mTK_TYPE_KEYPAD_ABCD_LOWER = 7;
	final public static int mTK_TYPE_KEYPAD_ABCD_UPPER = 8;
	final public static int mTK_TYPE_KEYPAD_SYMBOL = 9;

	final public static int KEYPAD_TYPE_NUMBER = 4;

	final public static int mTK_OLD_TYPE_ABCD_LOWER = 0;
	final public static int mTK_OLD_TYPE_ABCD_UPPER = 1;
	final public static int mTK_OLD_TYPE_SYMBOL1 = 2;
	final public static int mTK_OLD_TYPE_SYMBOL2 = 3;

	final public static int mTK_TYPE_UNIQUEID_NOTUSE = 0;
	final public static int mTK_TYPE_UNIQUEID_USE = 1;

	final public static int mTK_TYPE_CRYPT_LOCAL = 0;
	final public static int mTK_TYPE_CRYPT_SERVER = 1;

	// Error code
	final public static int mTK_ERROR = 0;
	final public static int mTK_ERROR_NONE = 1;

	// TransKey command code
	final public static int KEY_CODE_LAYOUT_CHANGE = -1;
	/**
	 * All command codes are negative, so key.keyCode >= 0 marks a character key, whose code is its
	 * position in the string table.
	 */
	final public static int KEY_CODE_SYMBOL_CHANGE = -2;
	final public static int KEY_CODE_SYMBOL_CHANGE_ALPHA = -3;
	final public static int KEY_CODE_SPACE = -4;
	final public static int KEY_CODE_ENTER = -5;
	final public static int KEY_CODE_SHIFT = -6;
	final public static int KEY_CODE_SHIFT_ON = -7;
	final public static int KEY_CODE_DELETE = -8;
	/**
	 * Dummy keys get this negative code, so setKeyImage treats them like command keys and gives
	 * them a state-list background.
	 */
	final public static int KEY_CODE_DUMMY = -9;
	/**
	 * Entries with this code are stepped over by the command-row loop in buildKeypad, so no key is
	 * made for them.
	 */
	final public static int KEY_CODE_CLOSE_2COLUM = -10;

	// TransKey Data Key Definition
	final public static String mTK_PARAM_CIPHER_DATA = "mTK_cipherData";
	final public static String mTK_PARAM_CIPHER_DATA_EX = "mTK_cipherDataEx";
	final public static String mTK_PARAM_UNIQUEID = "mTK_uniqueId";
	final public static String mTK_PARAM_UNIQUEID_EX = "mTK_uniqueIdEx";
	final public static String mTK_PARAM_SECURE_KEY = "mTK_secureKey";
	final public static String mTK_PARAM_SECURE_DATA = "mTK_secureData";
	final public static String mTK_PARAM_CRYPT_ALGORITHM = "mTK_cryptAlgorithm";

	final public static String mTK_PARAM_CRYPT_TYPE = "mTK_cryptType";
	final public static String mTK_PARAM_KEYPAD_TYPE = "mTK_keypadType";

	final public static String mTK_PARAM_NAME_LABEL = "mTK_label";
	final public static String mTK_PARAM_INPUT_MAXLENGTH = "mTK_maxLength";
	final public static String mTK_PARAM_DUMMY_DATA = "mTK_dummyData";
	final public static String mTK_PARAM_INPUT_TYPE = "mTK_inputType";
	final public static String mTK_PARAM_DATA_LENGTH = "mTK_dataLength";
	final public static String mTK_PARAM_ERROR = "mTK_error";
	final public static String mTK_PARAM_ERROR_MESSAGE = "mTK_errorMessage";

	final public static String DEFAULT_CIPHER_ALGORITHM = "SEED";

	/**
	 * Entries are appended one per char to keyBuffer and passed through TransKeyCipher.DEC_WORD in
	 * buildKeypad before an image is chosen; this table has 10 entries and serves the number
	 * keypad.
	 */
	public static int[] STRING_TABLE4 =
	{
		0x89, 0x19, 0x99, 0x29, 0xA9, 0x39, 0xB9, 0x49, 0xC9, 0x09
	};

	/**
	 * 37 entries, used for the lower-case QWERTY keypad.
	 */
	public static int[] STRING_TABLE5 =
	{
		0x89, 0x19, 0x99, 0x29, 0xA9, 0x39, 0xB9, 0x49, 0xC9, 0x09, 0x8B, 0xBB, 0xA3, 0x1B, 0x2B, 0xCB, 0xAB, 0xC3, 0xF3, 0x0B, 0x83, 0x9B,
				0x23, 0x33, 0xB3, 0x43, 0x53, 0xD3, 0x63, 0x5B, 0x4B, 0x93, 0x3B, 0x13, 0x73, 0xE3, 0x01
	};

	/**
	 * 37 entries, used for the upper-case QWERTY keypad.
	 */
	public static int[] STRING_TABLE6 =
	{
		0x89, 0x19, 0x99, 0x29, 0xA9, 0x39, 0xB9, 0x49, 0xC9, 0x09, 0x8A, 0xBA, 0xA2, 0x1A, 0x2A, 0xCA, 0xAA, 0xC2, 0xF2, 0x0A, 0x82, 0x9A,
				0x22, 0x32, 0xB2, 0x42, 0x52, 0xD2, 0x62, 0x5A, 0x4A, 0x92, 0x3A, 0x12, 0x72, 0xE2, 0x01
	};

	/**
	 * 37 entries, used for the lower-case ABCD keypad.
	 */
	public static int[] STRING_TABLE7 =
	{
		0x89, 0x19, 0x99, 0x29, 0xA9, 0x39, 0xB9, 0x49, 0xC9, 0x09, 0x83, 0x13, 0x93, 0x23, 0xA3, 0x33, 0xB3, 0x43, 0xC3, 0x53, 0xD3, 0x63,
				0xE3, 0x73, 0xF3, 0x0B, 0x8B, 0x1B, 0x9B, 0x2B, 0xAB, 0x3B, 0xBB, 0x4B, 0xCB, 0x5B, 0x01
	};

	/**
	 * 37 entries, used for the upper-case ABCD keypad.
	 */
	public static int[] STRING_TABLE8 =
	{
		0x89, 0x19, 0x99, 0x29, 0xA9, 0x39, 0xB9, 0x49, 0xC9, 0x09, 0x82, 0x12, 0x92, 0x22, 0xA2, 0x32, 0xB2, 0x42, 0xC2, 0x52, 0xD2, 0x62,
				0xE2, 0x72, 0xF2, 0x0A, 0x8A, 0x1A, 0x9A, 0x2A, 0xAA, 0x3A, 0xBA, 0x4A, 0xCA, 0x5A, 0x01
	};

	/**
	 * 32 entries, used for the symbol keypad.
	 */
	public static int[] STRING_TABLE9 =
	{
		0x81, 0x02, 0x91, 0x21, 0xA1, 0x7A, 0x31, 0x51, 0x41, 0xC1, 0x03, 0xE1, 0xE9, 0x6A, 0xDA, 0xEA, 0xD9, 0xB1, 0x61, 0x71, 0xF1, 0x7B,
				0xFA, 0xD1, 0x6B, 0xDB, 0xEB, 0x59, 0x11, 0x69, 0x79, 0xF9
	};

	// Command key table: { image index, key code }
	final static int[][] alnumKeyCodes =
	{
			{ 1, KEY_CODE_SHIFT },
			{ 0, KEY_CODE_DELETE },
			{ 3, KEY_CODE_LAYOUT_CHANGE },
			{ 2, KEY_CODE_SYMBOL_CHANGE },
			{ 4, KEY_CODE_SPACE },
			{ 9, KEY_CODE_CLOSE_2COLUM },
			{ 5, KEY_CODE_ENTER }
	};

	/**
	 * Same as alnumKeyCodes except the fourth entry, which uses image 7 and
	 * KEY_CODE_SYMBOL_CHANGE_ALPHA.
	 */
	final static int[][] symbolKeyCodes =
	{
			{ 1, KEY_CODE_SHIFT },
			{ 0, KEY_CODE_DELETE },
			{ 3, KEY_CODE_LAYOUT_CHANGE },
			{ 7, KEY_CODE_SYMBOL_CHANGE_ALPHA },
			{ 4, KEY_CODE_SPACE },
			{ 9, KEY_CODE_CLOSE_2COLUM },
			{ 5, KEY_CODE_ENTER }
	};

	/**
	 * Number pad command row: delete, the skipped close entry, and enter.
	 */
	final static int[][] numberKeyCodes =
	{
			{ 0, KEY_CODE_DELETE },
			{ 9, KEY_CODE_CLOSE_2COLUM },
			{ 5, KEY_CODE_ENTER }
	};

	/**
	 * Dummy keys pass the same name as normal and pressed image, so they look unchanged when
	 * pressed.
	 */
	static String numberDummyImage = "transkey_popover_number_dummy";
	static String alnumDummyImage = "transkey_popover_alnum_dummy";

	/**
	 * Indexes into drawablePrefixes; an image name is prefix plus number, so engPrefixIndex with
	 * 'c' gives transkey_popover_alnum_eng_2.
	 */
	static int engPrefixIndex = 0;
	static int capPrefixIndex = 1;
	static int keyPrefixIndex = 2;
	static int symPrefixIndex = 3;
	static int numberKeyPrefixIndex = 4;
	static int cmdPrefixIndex = 5;
	static int numberCmdPrefixIndex = 6;
	static String drawablePrefixes[] =
	{
		"transkey_popover_alnum_eng_",
		"transkey_popover_alnum_cap_",
		"transkey_popover_alnum_key_",
		"transkey_popover_alnum_sym_",
		"transkey_popover_number_key_",
		"transkey_popover_alnum_cmd_",
		"transkey_popover_number_cmd_",
	};
	/**
	 * The first four ids are character rows and the fifth is the command row; the number pad fills
	 * only the first three character rows.
	 */
	static final String[] keyRowIds =
	{
		"transKeypad_row1",
		"transKeypad_row2",
		"transKeypad_row3",
		"transKeypad_row4",
		"transKeypad_row5"
	};

	View keypadView = null;
	public int keyPadType;

	/**
	 * Holds character keys only, keyed by the value KeyInfoAddList receives as keyCode;
	 * GetCurrentKeyInfo scans it to hit-test.
	 */
	Map<Integer, Object> keyMap = new HashMap<Integer, Object>();
	/**
	 * Table entries in display order with one space per dummy slot; buildKeypad reads it from left
	 * to right.
	 */
	StringBuffer keyBuffer;

	Context context;
	Resources resources;
	String packageName;
	DeviceProperty deviceProperty;
	LayoutInflater inflater;

	/**
	 * Scaled size of one character key, taken from the first image KeyInfoAddList sees and reused
	 * for every later key.
	 */
	int keyWidth = 0;
	int keyHeight = 0;

	/**
	 * Scaled width of the shift key that opens row index 3; KeyInfoAddList shifts that row's
	 * columns by it.
	 */
	int firstKeyWidth = 0;

	/**
	 * Touch tracking for mode 0; lastKeyCode and currentKeyCode are reset to 0 when no key is
	 * under the finger.
	 */
	int touchX = 0;
	int touchY = 0;
	int lastKeyCode = 0;
	int currentKeyCode = 0;

	/**
	 * Receives onKey for clicked keys and, in mode 0, for the key under a lifted finger.
	 */
	IKeypadActionListener keypadActionListener;

	/**
	 * Drawable ids filled by getKeyBackground before any key is built; getIdentifier yields 0 for
	 * a missing name.
	 */
	private int alnumKeyBackground1;
	private int alnumKeyBackground2;
	private int alnumKeyBackgroundDown;
	private int numberKeyBackground;
	private int numberKeyBackgroundDown;

	/**
	 * Set to false when buildKeypad refuses the device and builds no keys.
	 */
	private boolean supported = true;
	/**
	 * Number of dummy spaces addRandomPadding aims to add to the table entries.
	 */
	int minLength = 4;

	int deviceWidth = 0;
	int deviceHeight = 0;

	/**
	 * scale comes from DeviceProperty; scaleRate multiplies every image size so a full row fits
	 * keypadWidth.
	 */
	float scale = 1.0f;
	float scaleRate = 0.0f;
	private float editCharScaleRate = 0.0f;

	int topOffset = 0;
	int rowMargin = 0;
	int sideMargin = 0;
	int keyGap = 0;
	int numberKeyGap = 0;
	int alnumKeyGap = 0;
	int line3Padding = 0;
	private int rowGap = 0;
	/**
	 * Maps a column count n, from 1, to the width of n keys plus n-1 gaps; null until
	 * computeLayoutSizes runs.
	 */
	Map<Integer, Integer> columnStops;
	/**
	 * When true, the symbol change key is given no pressed image.
	 */
	boolean dummyPressedSkip = false;
	/**
	 * Popover width in pixels; computeLayoutSizes replaces 0 or anything wider than the device
	 * with the device width.
	 */
	int keypadWidth = 0;
	boolean soundEffectsDisabled = false;
	/**
	 * 0 means this view hit-tests touches itself, 1 means keys use click listeners and state-list
	 * backgrounds.
	 */
	int touchMode = 0;
	/**
	 * Key currently shown with the down background in mode 0, or null.
	 */
	private Key pressedKey = null;

	/**
	 * Fields read by buildKeypad must be set before initKeypad, which builds the whole keypad. The
	 * keypadWidth field takes popoverWidth, and the stored sound flag is
	 * popoverSoundEffectsDisabled.
	 */
	public KeypadViewPopover(Context context, int keypadType, int minLength, int keypadWidth, boolean soundEffectsDisabled,
			int line3Padding, int rowGap, boolean dummyPressedSkip, int popoverWidth, boolean popoverSoundEffectsDisabled,
			int touchMode)
	{
		super(context);
		this.line3Padding = line3Padding;
		this.dummyPressedSkip = dummyPressedSkip;
		this.rowGap = rowGap;
		this.keypadWidth = popoverWidth;
		initKeypad(keypadType, minLength, null, keypadWidth, soundEffectsDisabled, popoverSoundEffectsDisabled, touchMode);
	}

	/**
	 * Leaves line3Padding, rowGap and dummyPressedSkip at 0, 0 and false.
	 */
	public KeypadViewPopover(Context context, int keypadType, int minLength, int keypadWidth, boolean soundEffectsDisabled,
			int popoverWidth, boolean popoverSoundEffectsDisabled, int touchMode)
	{
		super(context);
		this.keypadWidth = popoverWidth;
		initKeypad(keypadType, minLength, null, keypadWidth, soundEffectsDisabled, popoverSoundEffectsDisabled, touchMode);
	}

	/**
	 * With a non-null dummy, its space positions decide where dummy keys go instead of random
	 * padding.
	 */
	public KeypadViewPopover(Context context, int keypadType, int minLength, StringBuffer dummy, int keypadWidth,
			boolean soundEffectsDisabled, int line3Padding, int rowGap, boolean dummyPressedSkip, int popoverWidth,
			boolean popoverSoundEffectsDisabled, int touchMode)
	{
		super(context);
		this.line3Padding = line3Padding;
		this.dummyPressedSkip = dummyPressedSkip;
		this.rowGap = rowGap;
		this.keypadWidth = popoverWidth;
		initKeypad(keypadType, minLength, dummy, keypadWidth, soundEffectsDisabled, popoverSoundEffectsDisabled, touchMode);
	}

	public KeypadViewPopover(Context context, int keypadType, int minLength, StringBuffer dummy, int keypadWidth,
			boolean soundEffectsDisabled, int popoverWidth, boolean popoverSoundEffectsDisabled, int touchMode)
	{
		super(context);
		this.keypadWidth = popoverWidth;
		initKeypad(keypadType, minLength, dummy, keypadWidth, soundEffectsDisabled, popoverSoundEffectsDisabled, touchMode);
	}

	/**
	 * Snap a width to the closest column stop
	 *
	 * @param width
	 *            Width to snap
	 * @return Closest column stop, or the given width when no stop matches
	 */
	private int nearestColumnStop(int width)
	{
		// Before computeLayoutSizes fills the stops, widths pass through unchanged.
		if (columnStops == null)
		{
			return width;
		}

		// Finds the first stop, among columns 1 to size-1, that reaches the width; if none does,
		// the width is returned as is.
		int column = 1;
		int sizeColumn = columnStops.size();
		for (column = 1; column < sizeColumn; column++)
		{
			if ((columnStops.get(column) != null) && (columnStops.get(column) >= width))
				break;
		}
		if (column >= sizeColumn)
			return width;

		if (column == 1)
			return columnStops.get(column);

		// Picks the nearer of the two stops around the width, with ties going to the smaller; with
		// stops 40 and 84, width 70 gives 84 because 14 < 30.
		if ((columnStops.get(column) - width) < (width - columnStops.get(column - 1)))
		{
			return columnStops.get(column);
		}
		else
		{
			return columnStops.get(column - 1);
		}
	}

	/**
	 * Set the images of a key
	 *
	 * @param key
	 *            Key object
	 * @param keyImageName
	 *            Normal state key image file name
	 * @param pressedImageName
	 *            When pressed key image file name
	 * @return Intrinsic image width and height
	 */
	private Rect setKeyImage(Key key, String keyImageName, String pressedImageName)
	{
		// The returned Rect holds only the normal image's intrinsic width and height, which
		// callers multiply by scaleRate.
		int resId = resources.getIdentifier(keyImageName, "drawable", packageName);
		Drawable normalKeyImage = resources.getDrawable(resId);
		if (normalKeyImage == null)
			return null;

		// Character keys show the image as content over a separate key background; negative codes
		// carry the image itself in a normal/pressed state list.
		if (key.keyCode >= 0)
		{
			if (touchMode == 1)
			{
				setKeyStateBackground(key);
			}
			else
			{
				setKeyBackground(key, false);
			}
			key.setImageDrawable(normalKeyImage);
		}
		else
		// Set the background because it is the command key
		{
			StateListDrawable background = new StateListDrawable();

			int resId2 = resources.getIdentifier(pressedImageName, "drawable", packageName);
			Drawable pressedKeyImage = resources.getDrawable(resId2);
			if (normalKeyImage != null)
			{
				background.addState(new int[]
				{
					-(android.R.attr.state_pressed)
				}, normalKeyImage);
			}

			// With dummyPressedSkip, the symbol change key has only the not-pressed state, so
			// pressing it shows no change.
			if (!(dummyPressedSkip && (key.keyCode == KEY_CODE_SYMBOL_CHANGE)))
			{
				if (pressedKeyImage != null)
				{
					background.addState(new int[]
					{
						android.R.attr.state_pressed
					}, pressedKeyImage);
				}
			}

			key.setBackgroundDrawable(background);
		}
		return new Rect(0, 0, normalKeyImage.getIntrinsicWidth(), normalKeyImage.getIntrinsicHeight());
	}

	/**
	 * Order matters: fill keyBuffer, pad it with spaces, inflate and attach the layout, then build
	 * keys, which looks up row views among this view's children.
	 */
	@SuppressWarnings("deprecation")
	private void initKeypad(int keypadType, int minLength, StringBuffer dummy, int keypadWidth, boolean soundEffectsDisabled,
			boolean popoverSoundEffectsDisabled, int touchMode)
	{
		keyPadType = keypadType;
		this.minLength = minLength;
		keyBuffer = new StringBuffer(50);
		this.soundEffectsDisabled = popoverSoundEffectsDisabled;
		this.touchMode = touchMode;

		switch (keyPadType)
		{
			case mTK_TYPE_KEYPAD_QWERTY_LOWER:
				for (int i = 0; i < STRING_TABLE5.length; i++)
					keyBuffer.append((char) STRING_TABLE5[i]);
				break;
			case mTK_TYPE_KEYPAD_QWERTY_UPPER:
				for (int i = 0; i < STRING_TABLE6.length; i++)
					keyBuffer.append((char) STRING_TABLE6[i]);
				break;
			case mTK_TYPE_KEYPAD_ABCD_LOWER:
				for (int i = 0; i < STRING_TABLE7.length; i++)
					keyBuffer.append((char) STRING_TABLE7[i]);
				break;
			case mTK_TYPE_KEYPAD_ABCD_UPPER:
				for (int i = 0; i < STRING_TABLE8.length; i++)
					keyBuffer.append((char) STRING_TABLE8[i]);
				break;
			case mTK_TYPE_KEYPAD_NUMBER:
				for (int i = 0; i < STRING_TABLE4.length; i++)
					keyBuffer.append((char) STRING_TABLE4[i]);
				break;
			case mTK_TYPE_KEYPAD_SYMBOL:
				for (int i = 0; i < STRING_TABLE9.length; i++)
					keyBuffer.append((char) STRING_TABLE9[i]);
				break;
		}

		context = getContext();
		resources = getResources();
		packageName = context.getPackageName();

		// A given dummy buffer has its space positions copied so this popover's dummy keys match
		// it; otherwise spaces are placed at random.
		if (dummy == null)
			addRandomPadding();
		else
			copySpaces(dummy, keyBuffer);

		int layoutId = resources.getIdentifier("transkey_popover_keypad", "layout", packageName);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then added, so findViewById in buildKeypad can reach the
		// rows.
		keypadView = inflater.inflate(layoutId, null);
		addView(keypadView);
		buildKeypad();
		setOnTouchListener(this);
	}

	/**
	 * i is the column and j the row; params serve row-3 command keys, paramsDummy serve dummy and
	 * character keys.
	 */
	private void setKeyMargins(LinearLayout.LayoutParams params, LinearLayout.LayoutParams paramsDummy, int i, int j)
	{
		paramsDummy.topMargin = rowMargin + rowGap;
		paramsDummy.bottomMargin = 0;
		params.topMargin = rowMargin + rowGap;
		params.bottomMargin = 0;
		if (i == 0)
		{
			params.leftMargin = sideMargin;
			params.rightMargin = 0;
			// In row 3 of non-number pads the shift key comes before column 0, so that cell gets a
			// normal key gap instead of the side margin.
			paramsDummy.leftMargin = ((j != 3) || (keyPadType == mTK_TYPE_KEYPAD_NUMBER)) ? sideMargin : keyGap;
			paramsDummy.rightMargin = 0;
		}
		else
		{
			paramsDummy.leftMargin = (keyPadType == mTK_TYPE_KEYPAD_NUMBER) ? numberKeyGap : keyGap;
			paramsDummy.rightMargin = 0;
			params.leftMargin = alnumKeyGap;
			params.rightMargin = 0;
		}
		if (j == 3)
		{
			if (Global.debug)
				Log.d("TransKey", "KeypadView" + "m_width=" + deviceWidth + ", m_height=" + deviceHeight + ", line3Padding=" + line3Padding);

			// Padding applies only once device size is known; values of 50 or more are clamped to
			// 50 in the field itself, so KeyInfoAddList later reads the clamped value.
			if ((deviceHeight != 0) && (deviceWidth != 0) && (line3Padding >= 1))
			{
				if (line3Padding >= 50)
				{
					line3Padding = 50;
					if (Global.debug)
						Log.d("TransKey", "KeypadView" + "setPadding values line3Padding = " + line3Padding);
				}
				else
				{
					if (Global.debug)
						Log.d("TransKey", "KeypadView" + "setPadding values line3Padding = " + line3Padding);
				}
				paramsDummy.bottomMargin = line3Padding;
				params.bottomMargin = line3Padding;
			}
		}
	}

	/**
	 * Used in touch mode 0 to swap a character key between normal and down backgrounds; null and
	 * negative codes are ignored.
	 */
	private void setKeyBackground(Key key, boolean isDown)
	{
		if (key == null)
			return;

		if (key.keyCode >= 0)
		{
			int background = 0;

			if (isDown)
			{
				background = (keyPadType == mTK_TYPE_KEYPAD_NUMBER) ? numberKeyBackgroundDown : alnumKeyBackgroundDown;
			}
			else
			{
				// On alphanumeric pads only codes 0 to 9 get background1; for example code 3 gets
				// background1 and code 12 background2, while symbol pads use background2
				// throughout.
				if ( (keyPadType == mTK_TYPE_KEYPAD_NUMBER) || (keyPadType == mTK_TYPE_KEYPAD_SYMBOL) || (key.keyCode >= 10))
				{
					background = (keyPadType == mTK_TYPE_KEYPAD_NUMBER) ? numberKeyBackground : alnumKeyBackground2;
				}
				else
				{
					background = alnumKeyBackground1;
				}
			}
			key.setBackgroundResource(background);
		}
	}

	// Dummy part of original keypad is inserted into the dummy part of the popover position.
	private void copySpaces(StringBuffer source, StringBuffer target)
	{
		// Inserts at each source space index in ascending order, so earlier insertions shift the
		// target into line; source spaces at 1 and 4 turn "xyzw" into "x yz w".
		int max = source.length();
		for (int i = 0; i < max; i++)
		{
			if (source.charAt(i) == ' ')
			{
				target.insert(i, ' ');
			}
		}
	}

	/**
	 * Inserts spaces into keyBuffer, each of which becomes a dummy key in buildKeypad.
	 */
	private void addRandomPadding()
	{
		SecureRandom ran = new SecureRandom();
		int max = keyBuffer.length();
		// minKeyCount is the buffer length once minLength spaces are in; with 37 entries and
		// minLength 4 it is 41.
		int minKeyCount = minLength + max;
		ran.nextInt();
		ran.setSeed(System.currentTimeMillis());

		if ((keyPadType == mTK_TYPE_KEYPAD_QWERTY_LOWER) || (keyPadType == mTK_TYPE_KEYPAD_QWERTY_UPPER))
		{
			// Insert dummy at regular intervals along each line
			int index = 0;
			// Rows on these pads hold 11 cells, so 0, 11, 22 and 33 are row starts; row 3 gets two
			// spaces and the last offset range is narrower.
			int range = 11;

			// l = 1
			index = ran.nextInt(range);
			keyBuffer.insert(0 + index, ' ');

			// l = 2
			index = ran.nextInt(range);
			keyBuffer.insert(11 + index, ' ');

			// l = 3
			index = ran.nextInt(range - 1);
			keyBuffer.insert(22 + index, ' ');

			index = ran.nextInt(range);
			keyBuffer.insert(22 + index, ' ');

			index = ran.nextInt(range - 3);
			keyBuffer.insert(33 + index, ' ');
		}
		else if ((keyPadType == mTK_TYPE_KEYPAD_ABCD_LOWER) || (keyPadType == mTK_TYPE_KEYPAD_ABCD_UPPER))
		{
			int range = 11;
			// First dummy within the first 11 positions
			int index = ran.nextInt(range);
			keyBuffer.insert(0 + index, ' ');

			// Later spaces land anywhere from index 11 to 11 + max - 12; for 37 entries that is 11
			// to 36.
			range = max - range;
			// Remaining dummies after position 11
			while (max < minKeyCount)
			{
				index = ran.nextInt(range);
				keyBuffer.insert(index + 11, ' ');
				int newMax = keyBuffer.length();
				if (max < newMax)
					max = newMax;
			}
		}
		else
		// Dummy insertion at random positions
		{
			// Adds spaces at random indexes until minKeyCount is reached; a number pad with
			// minLength 4 ends with 10 + 4 = 14 entries.
			while (max < minKeyCount)
			{
				int index = ran.nextInt(max);
				keyBuffer.insert(index, ' ');
				int newMax = keyBuffer.length();
				if (max < newMax)
					max = newMax;
			}
		}

		// For symbols, 32 + 4 random spaces + 5 gives 41 entries, matching the 11 + 11 + 11 + 8
		// character cells of four rows.
		if (keyPadType == mTK_TYPE_KEYPAD_SYMBOL)
			keyBuffer.append("     ");
		return;
	}

	/**
	 * Must run before setKeyBackground or setKeyStateBackground, which read these ids.
	 */
	private void getKeyBackground()
	{
		alnumKeyBackground1 = resources.getIdentifier("transkey_popover_alnum_key_background1", "drawable", packageName);
		alnumKeyBackground2 = resources.getIdentifier("transkey_popover_alnum_key_background2", "drawable", packageName);
		alnumKeyBackgroundDown = resources.getIdentifier("transkey_popover_alnum_key_background_down", "drawable", packageName);
		numberKeyBackground = resources.getIdentifier("transkey_popover_number_key_background", "drawable", packageName);
		numberKeyBackgroundDown = resources.getIdentifier("transkey_popover_number_key_background_down", "drawable", packageName);
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size with corners of radius pixels cut away; the
	 * input bitmap is not changed.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the output to transparent so corners stay empty.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		// SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn, so the fill color
		// matters only for its alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Rounds the decoded resource with a 12-pixel radius; the decoded bitmap is recycled once it
	 * has been drawn into the copy.
	 */
	public static Drawable getRoundedDrawable(Resources res, int id)
	{
		Bitmap boxBitmap = BitmapFactory.decodeResource(res, id);

		int width = 12;
		Bitmap orgBitmap = getRoundedCornerBitmap(boxBitmap, width);

		BitmapDrawable bitmapDrawable = new BitmapDrawable(res, orgBitmap);
		boxBitmap.recycle();

		return bitmapDrawable;
	}

	// Set background drawable to set Key status
	private void setKeyStateBackground(Key key)
	{
		// Mode 1 counterpart of setKeyBackground with the same resource choice, built as a state
		// list so the framework swaps it on press.
		if (key == null)
			return;

		// If not command key
		if (key.keyCode >= 0)
		{
			StateListDrawable background = null;

			if (keyPadType == mTK_TYPE_KEYPAD_NUMBER)
			{
				Drawable normalDrawable = resources.getDrawable(numberKeyBackground);
				Drawable downDrawable = resources.getDrawable(numberKeyBackgroundDown);
				background = new StateListDrawable();
				background.addState(new int[]
				{ -(android.R.attr.state_pressed) }, normalDrawable);
				background.addState(new int[]
				{ android.R.attr.state_pressed }, downDrawable);
			}
			else
			{
				int backgroundId = 0;

				if ( (keyPadType == mTK_TYPE_KEYPAD_SYMBOL) || (key.keyCode >= 10))
				{
					backgroundId = alnumKeyBackground2;
				}
				else
				{
					backgroundId = alnumKeyBackground1;
				}

				Drawable normalDrawable = resources.getDrawable(backgroundId);
				Drawable downDrawable = resources.getDrawable(alnumKeyBackgroundDown);
				background = new StateListDrawable();
				background.addState(new int[]
				{ -(android.R.attr.state_pressed) }, normalDrawable);
				background.addState(new int[]
				{ android.R.attr.state_pressed }, downDrawable);
			}
			key.setBackgroundDrawable(background);
		}
	}

	/**
	 * Linear scan with edges included on all four sides; a point on a shared edge returns
	 * whichever key the HashMap yields first, and null when no character key contains it.
	 */
	public Key GetCurrentKeyInfo(int x, int y)
	{
		char character;
		Key key;
		Key foundKey = null;

		for (Map.Entry<Integer, Object> iter : keyMap.entrySet())
		{
			key = (Key) iter.getValue();

			if ((x >= key.iLeft) && (x <= key.iRight) && (y >= key.iTop) && (y <= key.iBottom))
			{
				if (Global.debug)
				{
					character = (char) key.keyChar;
					Log.i("TransKey", "key = " + key.keyChar + "('" + character + "') iLineIndex = " + key.iLineIndex + " iColumIndex = " + key.iColumIndex);
				}
				if (Global.debug)
					Log.i("TransKey", "iLeft = " + key.iLeft + " iTop = " + key.iTop + " iRight = " + key.iRight + " iBottom = " + key.iBottom);
				foundKey = key;
				return foundKey;
			}
		}
		return foundKey;
	}

	/**
	 * Records the key's rectangle and stores it in keyMap under keyCode, so two keys with the same
	 * keyCode keep only the last.
	 */
	public void KeyInfoAddList(Key key, int keyCode, String keyImageName, int lineIndex, int columnIndex)
	{
		Rect keyImageSize;

		if ((keyWidth == 0) || (keyHeight == 0))
		{
			keyImageSize = getImageSize(keyImageName);

			keyWidth = keyImageSize.right - keyImageSize.left;
			keyHeight = keyImageSize.bottom - keyImageSize.top;
			keyWidth = Math.round(keyWidth * scaleRate);
			keyHeight = Math.round(keyHeight * scaleRate);
		}

		// Row 3 starts after the shift key: one column over, or two when the shift key is wider
		// than 1.5 keys, e.g. 88 > 60 for 40-pixel keys.
		if (lineIndex == 3)
		{
			columnIndex++;
			if (firstKeyWidth > (((float) keyWidth) * 1.5f))
			{
				columnIndex++;
			}
		}

		// x = sideMargin + column * (keyWidth + gap); with margin 4, width 58 and gap 4, column 2
		// is at 128.
		int xPosition = (keyPadType == mTK_TYPE_KEYPAD_NUMBER) ? (sideMargin + (keyWidth * columnIndex) + (numberKeyGap * columnIndex))
				: (sideMargin + (keyWidth * columnIndex) + (keyGap * columnIndex));

		// y = topOffset + rowMargin + row * (keyHeight + rowMargin) + rowGap * (row + 1); with
		// height 60, margin 4 and rowGap 0, row 2 is at 132.
		int yPosition = topOffset + rowMargin + (keyHeight * lineIndex) + (rowMargin * lineIndex) + (rowGap * (lineIndex + 1));

		yPosition += (lineIndex > 3) ? line3Padding : 0;

		key.setInfo(keyCode, xPosition, yPosition, keyWidth, keyHeight, lineIndex, columnIndex);

		keyMap.put(new Integer(keyCode), key);
	}

	/**
	 * Calculate scale, margin and column stop values for the key layout
	 *
	 * @return Device width; the caller does not use it.
	 */
	protected int computeLayoutSizes()
	{
		// Reads device size and density from DeviceProperty and derives scaleRate, gaps, margins
		// and column stops used by every later key.
		int maxColumnLength = 10;
		deviceProperty = new DeviceProperty();
		deviceProperty.DetectResolution(context);
		deviceProperty.getDeviceDescription();

		deviceHeight = deviceProperty.getHeight();
		deviceWidth = deviceProperty.getWidth();

		deviceProperty.getDensity();
		scale = deviceProperty.getScale();

		// Width relative to 480 in portrait or 800 in landscape, e.g. 720 / 480 = 1.5; resolution
		// values above 6 force 1.0.
		editCharScaleRate = ((float) deviceWidth) / (deviceProperty.IsPortrait() ? 480f : 800f);
		if (deviceProperty.resolution > 6)
			editCharScaleRate = 1.0f;

		maxColumnLength = (keyPadType == mTK_TYPE_KEYPAD_NUMBER) ? 4 : 11;

		// Calculate key interval
		keyGap = (int) (4 * scale / 1.5f);

		// Calculate left and right margin
		sideMargin = 4;

		if (keypadWidth == 0 || keypadWidth > deviceWidth)
		{
			keypadWidth = deviceWidth;
		}

		// Calculate screen width for use in scale
		int availableWidth = keypadWidth;

		// The scale formula below budgets 4 unscaled pixels between keys.
		keyGap = 4;

		// Calculate each key width
		int resTemp = (keyPadType == mTK_TYPE_KEYPAD_NUMBER) ? resources.getIdentifier(drawablePrefixes[numberKeyPrefixIndex] + 0, "drawable", packageName)
				: resources.getIdentifier(drawablePrefixes[keyPrefixIndex] + 0, "drawable", packageName);

		Drawable keyImage = resources.getDrawable(resTemp);

		// Example: width 720, scale 2, side margin 4, 11 columns of 60-pixel images give (720 - 40
		// - 8) / (660 + 40) = 0.96.
		int dentifier_KeyWidth = keyImage.getIntrinsicWidth();

		// Scale so that maxColumnLength keys and their gaps fit the width left after margins
		scaleRate = ((float) availableWidth - (10 * scale) * 2 - (sideMargin * 2))
				/ ((dentifier_KeyWidth * maxColumnLength) + (keyGap * (maxColumnLength - 1)));

		// Scaling length of the key interval
		keyGap = Math.round(keyGap * scaleRate);

		// Row, alphanumeric and number gaps all take the scaled key gap.
		rowMargin = keyGap;

		alnumKeyGap = keyGap;
		numberKeyGap = keyGap;

		dentifier_KeyWidth = Math.round(dentifier_KeyWidth * scaleRate);

		// With keys rounded to 58 and gap 4, stops are 58, 120, 182 and so on.
		columnStops = new HashMap<Integer, Integer>();
		for (int i = 0; i < maxColumnLength; i++)
		{
			columnStops.put(i + 1, Math.round(dentifier_KeyWidth * (i + 1) + (keyGap * i)));
		}
		return deviceWidth;
	}

	protected void buildKeypad()
	{
		// Sizes must exist before any key is built. Unless KeypadView.galaxyTabSupport is 2, the
		// method shows "This device is not supported.", marks the view unsupported and builds no
		// keys.
		computeLayoutSizes();

		if (KeypadView.galaxyTabSupport != 2)
		{
			Toast.makeText(context, "지원하지 않는 단말기입니다.", Toast.LENGTH_LONG).show();
			supported = false;
			return;
		}

		int countOfColumnsTemp = 0;

		// Command codes come from numberKeyCodes on the number pad, symbolKeyCodes on the symbol
		// pad and alnumKeyCodes otherwise.
		int[][] currCodes = alnumKeyCodes;

		if (keyPadType == mTK_TYPE_KEYPAD_NUMBER)
		{
			currCodes = numberKeyCodes;
			countOfColumnsTemp = resources.getIdentifier(numberDummyImage, "drawable", packageName);
			countOfColumnsTemp = 4;
		}
		else if (keyPadType == mTK_TYPE_KEYPAD_SYMBOL)
		{
			currCodes = symbolKeyCodes;
			countOfColumnsTemp = resources.getIdentifier(alnumDummyImage, "drawable", packageName);
			countOfColumnsTemp = 11;
		}
		else
		{
			countOfColumnsTemp = resources.getIdentifier(alnumDummyImage, "drawable", packageName);
			countOfColumnsTemp = 11;
		}

		// The number pad uses 4 columns and the others 11.
		int countOfColumns = countOfColumnsTemp;

		int indexOfRows = 0;

		String keylableString = null;

		int iArrayLength = 0;

		// tableIndex stops at this length, so a keyBuffer that is too long leaves its tail unused.
		switch (keyPadType)
		{
			case mTK_TYPE_KEYPAD_QWERTY_LOWER:
			{
				iArrayLength = STRING_TABLE5.length;
				break;
			}
			case mTK_TYPE_KEYPAD_QWERTY_UPPER:
			{
				iArrayLength = STRING_TABLE6.length;
				break;
			}
			case mTK_TYPE_KEYPAD_ABCD_LOWER:
			{
				iArrayLength = STRING_TABLE7.length;
				break;
			}
			case mTK_TYPE_KEYPAD_ABCD_UPPER:
			{
				iArrayLength = STRING_TABLE8.length;
				break;
			}
			case mTK_TYPE_KEYPAD_NUMBER:
			{
				iArrayLength = STRING_TABLE4.length;
				break;
			}
			case mTK_TYPE_KEYPAD_SYMBOL:
			{
				iArrayLength = STRING_TABLE9.length;
				break;
			}
		}

		char character;

		// Background ids must be loaded before setKeyImage sets any key background.
		getKeyBackground();

		int tableIndex = 0;
		int isEditInputCount = 0;
		int staticCommandKeyCount = 0;

		// Three character rows on the number pad and four otherwise.
		for (indexOfRows = 0; indexOfRows < ((keyPadType == mTK_TYPE_KEYPAD_NUMBER) ? 3 : 4); indexOfRows++)
		{
			int rowId = resources.getIdentifier(keyRowIds[indexOfRows], "id", packageName);
			LinearLayout currentRow = (LinearLayout) findViewById(rowId);

			LinearLayout.LayoutParams params = null;

			// Calculate the width value, not the size of the image
			for (int indexOfColumns = 0; indexOfColumns < countOfColumns; indexOfColumns++)
			{
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				LinearLayout.LayoutParams paramsDummy = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				setKeyMargins(params, paramsDummy, indexOfColumns, indexOfRows);
				Rect keyImageSize;
				// Row 3 adds shift at column 0 and still places a character in that cell, then
				// adds delete at column 8 and ends, giving 8 character cells.
				if (indexOfRows == 3)
				{
					// Last row starts with the shift key and ends with the delete key
					if (indexOfColumns == 0)
					{
						// Upper-case pads use command image 6 for shift, the others image 1.
						String resourceName = (keyPadType == mTK_TYPE_KEYPAD_QWERTY_UPPER || keyPadType == mTK_TYPE_KEYPAD_ABCD_UPPER) ? drawablePrefixes[cmdPrefixIndex]
								+ "6" : drawablePrefixes[cmdPrefixIndex] + "1";
						keylableString = resourceName;

						Key key = new Key(context, alnumKeyCodes[0][1]);

						keyImageSize = setKeyImage(key, keylableString, keylableString + "_down");

						key.setOnClickListener(this);
						int scaledWidth = Math.round(keyImageSize.right * scaleRate);

						params.width = nearestColumnStop(scaledWidth);
						params.height = Math.round(keyImageSize.bottom * scaleRate);
						key.setLayoutParams(params);
						key.setFocusable(false);
						currentRow.addView(key);

						if (soundEffectsDisabled)
						{
							key.setSoundEffectsEnabled(false);
						}

						// Counts the shift and delete placed here so the command row skips them.
						staticCommandKeyCount = staticCommandKeyCount + 1;

						firstKeyWidth = Math.round((keyImageSize.right - keyImageSize.left) * scaleRate);
					}
					if (indexOfColumns == 8)
					{
						String resourceName = "";
						resourceName = drawablePrefixes[cmdPrefixIndex] + alnumKeyCodes[1][0];
						keylableString = resourceName;

						Key key = new Key(context, alnumKeyCodes[1][1]);

						keyImageSize = setKeyImage(key, keylableString, keylableString + "_down");

						key.setOnClickListener(this);
						int scaledWidth = Math.round(keyImageSize.right * scaleRate);

						params.width = nearestColumnStop(scaledWidth);
						params.height = Math.round(keyImageSize.bottom * scaleRate);
						key.setLayoutParams(params);

						key.setFocusable(false);
						currentRow.addView(key);

						if (soundEffectsDisabled)
						{
							key.setSoundEffectsEnabled(false);
						}

						staticCommandKeyCount = staticCommandKeyCount + 1;
						break;
					}
				}
				// When keyBuffer runs out the row ends early.
				if (isEditInputCount < keyBuffer.length())
				{
					character = keyBuffer.charAt(isEditInputCount);

					isEditInputCount++;

					// A space makes a dummy key whose width is snapped to a column stop.
					if (character == ' ')
					{
						Key key = new Key(context, KEY_CODE_DUMMY);
						keylableString = (keyPadType == mTK_TYPE_KEYPAD_NUMBER) ? numberDummyImage : alnumDummyImage;
						keyImageSize = setKeyImage(key, keylableString, keylableString);
						key.setOnTouchListener(this);

						int scaledWidth = Math.round(keyImageSize.right * scaleRate);
						paramsDummy.width = nearestColumnStop(scaledWidth);
						paramsDummy.height = Math.round(keyImageSize.bottom * scaleRate);
						key.setLayoutParams(paramsDummy);
						currentRow.addView(key);
					}
					else if (tableIndex < iArrayLength)
					{
						// The table value is passed through DEC_WORD before its class decides the
						// image family.
						character = (char) TransKeyCipher.DEC_WORD(character);

						String resourceName;
						if (Character.isLowerCase(character))
						{
							resourceName = drawablePrefixes[engPrefixIndex]; // a~z
							// Letters index by offset from the first letter, e.g. 'c' gives eng_2.
							keylableString = resourceName + (character - 'a');
						}
						else if (Character.isUpperCase(character))
						{
							resourceName = drawablePrefixes[capPrefixIndex]; // A~Z
							keylableString = resourceName + (character - 'A');
						}
						else if (Character.isDigit(character))
						{
							// 0~9
							resourceName = (keyPadType == mTK_TYPE_KEYPAD_NUMBER) ? drawablePrefixes[numberKeyPrefixIndex] : drawablePrefixes[keyPrefixIndex];
							// Digits are named by table position, not by the digit's value.
							keylableString = resourceName + tableIndex;
						}
						else if (Character.isSpace(character))
						{
						}
						else
						{
							// Other characters use key_ for positions 10 to 20 and sym_ elsewhere,
							// minus 11 from 21 up, e.g. position 25 gives sym_14.
							if ((tableIndex >= 10) && (tableIndex < 21))
							{
								resourceName = drawablePrefixes[keyPrefixIndex]; // symbol
								keylableString = resourceName + tableIndex;
							}
							else
							{
								int symbolIndex = tableIndex;
								if (tableIndex >= 21)
								{
									symbolIndex = tableIndex - 11;
								}
								resourceName = drawablePrefixes[symPrefixIndex]; // symbol1
								keylableString = resourceName + symbolIndex;
							}
						}

						// The code is the table position, so codes run 0, 1, 2 in table order
						// whatever the dummy layout.
						Key key = new Key(context, tableIndex);

						key.setClickable(true);
						keyImageSize = setKeyImage(key, keylableString, keylableString + "_down");
						tableIndex++;
						// In mode 0 onTouch returns false and the parent's interception handles
						// touches; in mode 1 clicks go to onClick.
						if (touchMode == 0)
						{
							key.setOnTouchListener(this);
						}
						else
						{
							key.setOnClickListener(this);
						}

						// Character key widths are scaled but not snapped to column stops.
						paramsDummy.width = Math.round(keyImageSize.right * scaleRate);
						paramsDummy.height = Math.round(keyImageSize.bottom * scaleRate);

						key.setLayoutParams(paramsDummy);
						key.setFocusable(false);

						currentRow.addView(key);

						// Registers the key under the DEC_WORD result for hit-testing.
						KeyInfoAddList(key, character, keylableString, indexOfRows, indexOfColumns);
					}
					else
					{
						break;
					}
				}
				else
				{
					break;
				}
			}
		}

		int rowId = resources.getIdentifier(keyRowIds[4], "id", packageName);
		LinearLayout currentRow = (LinearLayout) findViewById(rowId);
		LinearLayout.LayoutParams params = null;

		int indexOfColumns = 0;

		// Calculate the width value, not the size of the image
		for (int indexOfCodes = staticCommandKeyCount; indexOfCodes < currCodes.length; indexOfCodes++)
		{
			// Steps over the close entry, so the close key is never added.
			if (currCodes[indexOfCodes][1] == KEY_CODE_CLOSE_2COLUM)
				indexOfCodes++;
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = params.topMargin = rowMargin;

			// The first command key gets the side margin; later ones get the pad's gap.
			if (indexOfColumns == 0)
			{
				params.leftMargin = sideMargin;
			}
			else
			{
				params.leftMargin = (keyPadType == mTK_TYPE_KEYPAD_NUMBER) ? numberKeyGap : alnumKeyGap;
			}
			params.rightMargin = 0;
			indexOfColumns++;

			String resourceName = (keyPadType == mTK_TYPE_KEYPAD_NUMBER) ? (drawablePrefixes[numberCmdPrefixIndex] + currCodes[indexOfCodes][0])
					: (drawablePrefixes[cmdPrefixIndex] + currCodes[indexOfCodes][0]);

			keylableString = resourceName;

			Key key = new Key(context, currCodes[indexOfCodes][1]);

			Rect keyImageSize = setKeyImage(key, keylableString, keylableString + "_down");

			key.setOnClickListener(this);

			// Only the last code's key gets a right margin, closing the row symmetrically.
			if (indexOfCodes == currCodes.length - 1)
			{
				params.rightMargin = sideMargin;
			}
			params.width = nearestColumnStop(Math.round(keyImageSize.right * scaleRate));
			params.height = Math.round(keyImageSize.bottom * scaleRate);

			key.setLayoutParams(params);
			key.setFocusable(false);

			currentRow.addView(key);

			// Only the delete key is long-clickable.
			if (currCodes[indexOfCodes][1] == KEY_CODE_DELETE)
			{
				key.setLongClickable(true);
			}

			if (soundEffectsDisabled)
			{
				key.setSoundEffectsEnabled(false);
			}
		}
	}

	public float getEditCharScaleRate()
	{
		return editCharScaleRate;
	}

	/**
	 * Returns null when the drawable name is missing or cannot be loaded.
	 */
	public Rect getImageSize(String imageName)
	{
		int resId = resources.getIdentifier(imageName, "drawable", getContext().getPackageName());
		if (resId == 0)
			return null;

		Drawable imageData = resources.getDrawable(resId);
		if (imageData == null)
			return null;

		Rect imageSize = new Rect();
		imageSize.left = 0;
		imageSize.right = imageData.getIntrinsicWidth();
		imageSize.top = 0;
		imageSize.bottom = imageData.getIntrinsicHeight();

		return imageSize;
	}

	public int getKeypadType()
	{
		return keyPadType;
	}

	public float getScaleRate()
	{
		return scaleRate;
	}

	/**
	 * Casts every child of the command row to Key; the number pad has no space code, so it returns
	 * null there.
	 */
	protected Key getSpaceKey()
	{
		int rowId = resources.getIdentifier(keyRowIds[4], "id", packageName);
		LinearLayout currentRow = (LinearLayout) findViewById(rowId);

		int max = currentRow.getChildCount();
		for (int index = 0; index < max; index++)
		{
			Key key = (Key) currentRow.getChildAt(index);
			if (key.keyCode == KEY_CODE_SPACE)
			{
				return key;
			}
		}
		return null;
	}

	public boolean isSupported()
	{
		return supported;
	}

	/**
	 * Views that are not Key instances and a null listener are ignored.
	 */
	@Override
	public void onClick(View view)
	{
		if (keypadActionListener != null)
		{
			if (view instanceof Key)
			{
				keypadActionListener.onKey((Key) view);
			}
		}
	}

	/**
	 * In mode 0, tracks the finger across character keys and fires onKey on lift; returning the
	 * superclass result lets children still get the events.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (Global.debug)
			Log.i("TransKey", "MotionEvent:" + event);

		if (touchMode == 1)
		{
			return super.onInterceptTouchEvent(event);
		}
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			{
				touchX = (int) event.getX();
				touchY = (int) event.getY();

				Key currentKey = GetCurrentKeyInfo(touchX, touchY);
				if (currentKey != null)
				{
					this.currentKeyCode = currentKey.keyChar;

					// Backgrounds change only when the finger reaches a different key, so moves
					// within one key don't redraw.
					if (lastKeyCode != this.currentKeyCode)
					{
						lastKeyCode = this.currentKeyCode;

						setKeyBackground(this.pressedKey, false);
						setKeyBackground(currentKey, true);

						this.pressedKey = currentKey;
					}
				}
				else
				{
					this.currentKeyCode = 0;
					lastKeyCode = 0;

					setKeyBackground(this.pressedKey, false);
					this.pressedKey = null;
				}

				break;
			}

			case MotionEvent.ACTION_UP:
			{
				touchX = (int) event.getX();
				touchY = (int) event.getY();

				Key currentKey = GetCurrentKeyInfo(touchX, touchY);

				// A lift over a key fires onKey; a lift off all keys only restores the last
				// pressed key.
				if (currentKey != null)
				{
					keypadActionListener.onKey(currentKey);
				}
				else
					currentKey = this.pressedKey;

				setKeyBackground(currentKey, false);

				this.currentKeyCode = 0;
				this.pressedKey = null;
				this.lastKeyCode = 0;

				break;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning false leaves the event to the default handling and to onInterceptTouchEvent.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		return false;
	}

	public void setKeypadActionListener(IKeypadActionListener listener)
	{
		keypadActionListener = listener;
	}
}
