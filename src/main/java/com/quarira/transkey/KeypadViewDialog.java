/*
 * Builds an on-screen keypad view whose character keys come from per-type encoded tables, with
 * blank dummy keys inserted at random positions or copied from another keypad's buffer.
 * Construction runs initKeypad, which fills keyChars, adds the dummy spaces, inflates the row
 * layout and calls buildKeys. buildKeys first calls computeLayout to derive a scale factor, gaps
 * and column edges, then creates a Key view for each slot, sized through applyKeyImages,
 * applyKeyMargins and snapToColumn, and records each character key's hit box with KeyInfoAddList.
 * Input reaches the IKeypadActionListener through onClick or, when touchMode is 0, through
 * onInterceptTouchEvent, which hit-tests those recorded boxes and swaps pressed backgrounds.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Registers itself as click listener on command keys and, in touchMode 0, as touch listener on
 * character keys; onTouch always returns false, so the touches flow on to onInterceptTouchEvent
 * handling at this level.
 */
public class KeypadViewDialog extends RelativeLayout implements View.OnClickListener, View.OnTouchListener
{
	
	/**
	 * Keypad type codes, used by initKeypad to pick the character table and by buildKeys to pick
	 * the command layout; 4 matches KEYPAD_TYPE_NUMBER, so both names select the number keypad.
	 */
	public  static final int mTK_TYPE_KEYPAD_NUMBER = 4;
	public  static final int mTK_TYPE_KEYPAD_QWERTY_LOWER = 5;
	public	static final int mTK_TYPE_KEYPAD_QWERTY_UPPER = 6;
	public	static final int mTK_TYPE_KEYPAD_ABCD_LOWER = 7;
	public	static final int mTK_TYPE_KEYPAD_ABCD_UPPER = 8;
	public	static final int mTK_TYPE_KEYPAD_SYMBOL = 9; //특수문자
	
	public  static final int mTK_OLD_TYPE_ABCD_LOWER    = 0;
	public	static final int mTK_OLD_TYPE_ABCD_UPPER    = 1;
	public	static final int mTK_OLD_TYPE_SYMBOL1    = 2;
	public	static final int mTK_OLD_TYPE_SYMBOL2    = 3;

	public	static final int mTK_ERROR_NONE   = 1;
	public	static final int mTK_ERROR        = 0;
	
	public	static final String mTK_PARAM_ERROR_MESSAGE    = "mTK_errorMessage";
	
	public  static final String mTK_PARAM_ERROR            = "mTK_error";
	public  static final String mTK_PARAM_KEYPAD_TYPE      = "mTK_keypadType";
	public	static final String mTK_PARAM_INPUT_TYPE       = "mTK_inputType";
	public	static final String mTK_PARAM_DUMMY_DATA       = "mTK_dummyData";
	public	static final String mTK_PARAM_INPUT_MAXLENGTH  = "mTK_maxLength";
	public	static final String mTK_PARAM_CRYPT_TYPE       = "mTK_cryptType";
	public	static final String mTK_PARAM_CRYPT_ALGORITHM  = "mTK_cryptAlgorithm";
	public	static final String mTK_PARAM_UNIQUEID         = "mTK_uniqueId";
	public	static final String mTK_PARAM_CIPHER_DATA      = "mTK_cipherData";
	public	static final String mTK_PARAM_CIPHER_DATA_EX   = "mTK_cipherDataEx";
	public	static final String mTK_PARAM_UNIQUEID_EX      = "mTK_uniqueIdEx";
	public	static final String mTK_PARAM_DATA_LENGTH      = "mTK_dataLength"; 
	public	static final String mTK_PARAM_SECURE_KEY       = "mTK_secureKey";
	public	static final String mTK_PARAM_SECURE_DATA      = "mTK_secureData";
	public	static final String mTK_PARAM_NAME_LABEL       = "mTK_label";

	public static final  int mTK_TYPE_TEXT_IMAGE          = 0x00;
	public static final  int mTK_TYPE_TEXT_PASSWORD       = 0x01;
	public static final  int mTK_TYPE_TEXT_PASSWORD_EX    = 0x02;
	public static final  int mTK_TYPE_TEXT_PASSWORD_IMAGE = 0x03;
	
	public static final  int mTK_TYPE_CRYPT_LOCAL         = 0x00;
	public static final  int mTK_TYPE_CRYPT_SERVER        = 0x01;
	
	public static final  int mTK_TYPE_UNIQUEID_NOTUSE     = 0x00;
	public static final  int mTK_TYPE_UNIQUEID_USE        = 0x01;
	
	/**
	 * Each pair is {drawable suffix, key code}. buildKeys places the first two pairs (shift and
	 * delete) in the fourth row and the remaining pairs in the bottom command row; an entry with
	 * code -10 is skipped in favour of the one after it.
	 */
	static final int[][] alnumKeyLayout = new int[][] {
		{ 1, -6 }, { 0,-8 }, { 3, -1 }, /* return */
		{ 2, -2 }, { 4, -4 }, /* space */{9, -10}, {5, -5}
	};

	static final int[][] symbolKeyLayout = new int[][] {
		{ 1, -6 }, { 0,-8 }, { 3, -1 }, /* return */
		{ 7, -3 }, { 4, -4 }, /* space */{9, -10}, {5, -5}
	};

	static final int[][] numberKeyLayout = new int[][] {
		{ 0,-8}, {9, -10}, {5, -5}
	};	
	
	/**
	 * View ids in the inflated layout: the first four rows hold character and dummy keys, the
	 * fifth holds the command keys.
	 */
	static final String[] rowIds = {"transKeypad_row1",	"transKeypad_row2",	"transKeypad_row3",	"transKeypad_row4",	"transKeypad_row5"};
	
	/**
	 * Encoded character tables per keypad type; initKeypad copies them into keyChars as chars and
	 * buildKeys passes each through TransKeyCipher.DEC_WORD before choosing a drawable. Their
	 * lengths also cap how many character keys buildKeys creates.
	 */
	static public int[] STRING_TABLE4 = {137,25,153,41,169,57,185,73,201,9};
	static public int[] STRING_TABLE5 = {137,25,153,41,169,57,185,73,201,9,139,187,163,27,43,203,171,195,243,11,131,155,35,51,179,67,83,211,99,91,75,147,59,19,115,227,1};
	static public int[] STRING_TABLE6 = {137,25,153,41,169,57,185,73,201,9,138,186,162,26,42,202,170,194,242,10,130,154,34,50,178,66,82,210,98,90,74,146,58,18,114,226,1};
	static public int[] STRING_TABLE7 = {137,25,153,41,169,57,185,73,201,9,131,19,147,35,163,51,179,67,195,83,211,99,227,115,243,11,139,27,155,43,171,59,187,75,203,91,1};
	static public int[] STRING_TABLE8 = {137,25,153,41,169,57,185,73,201,9,130,18,146,34,162,50,178,66,194,82,210,98,226,114,242,10,138,26,154,42,170,58,186,74,202,90,1};
	static public int[] STRING_TABLE9 = {129, 2, 145, 33, 161,122, 49, 81, 65, 193, 3,
		                                 225, 233,106,218,234,217,177, 97,113,241,123,250,209,107,219,
		                                 235,89, 17,105,121,249};
	
	/**
	 * Drawable names for the blank dummy keys, number and alphanumeric variants.
	 */
	static String dummyNumberDrawable = "transkey_popover_number_dummy";
	static String dummyAlnumDrawable = "transkey_popover_alnum_dummy";

	
	/** Keyboard label index for default alphanumeric small */
	static int keypadLabelIndexAlnumSmall = 0;
	/** Keyboard label index for default alphanumeric capital */
	static int keypadLabelIndexAlnumCap = 1;
	/** Keyboard label index for default alnum key */
	static int keypadLabelIndexAlnumKey = 2;
	/** Keyboard label index for default alnum symbol */
	static int keypadLabelIndexAlnumSymbol = 3;
	/** Keyboard label index for default number key */
	static int keypadLabelIndexNumberKey = 4;	
	/** Keyboard label index for default alphanumeric command keys */
	static int keypadLabelIndexAlnumCommand = 5;
	/** Keyboard label index for default number command keys */
	static int keypadLabelIndexNumberCommand = 6;
	
	
	/**
	 * Drawable name prefixes indexed by the keypadLabelIndex fields above; buildKeys appends a
	 * number, and "_down" for the pressed image.
	 */
	static String[] keypadLabels = {
		"transkey_popover_alnum_eng_",
		"transkey_popover_alnum_cap_",
		"transkey_popover_alnum_key_",
		"transkey_popover_alnum_sym_",
		"transkey_popover_number_key_",		
		"transkey_popover_alnum_cmd_",
		"transkey_popover_number_cmd_"	};	
	
	/**
	 * Marks a layout entry the bottom-row loop jumps over, using the following entry instead.
	 */
	public static final int KEY_CODE_CLOSE_2COLUM = -10;		
	
	public static final int KEY_CODE_LAYOUT_CHANGE = -1;
	/** Key code to indicate that Symbol input is requested */
	public static final int KEY_CODE_SYMBOL_CHANGE = -2;
	/** Key code to indicate that Alphanumeric input is requested */
	public static final int KEY_CODE_SYMBOL_CHANGE_ALPHA = -3;
	/** Key code to indicate that Space key is pressed */
	public static final int KEY_CODE_SPACE = -4;
	
	/** Key code to indicate that Enter key is pressed */
	public static final int KEY_CODE_ENTER = -5;
	/** Key code to indicate that Shift key is pressed */
	public static final int KEY_CODE_SHIFT = -6;
	/** Key code to indicate that Shift ON key is pressed */
	public static final int KEY_CODE_SHIFT_ON = -7;
	/** Key code to indicate that Delete key is pressed */
	public static final int KEY_CODE_DELETE = -8;

	/** Key code to indicate that dummy key is pressed */
	public static final int KEY_CODE_DUMMY = -9;
	
		
	/**
	 * Receives key presses; onClick checks it for null, while the touchMode 0 release path in
	 * onInterceptTouchEvent calls it directly.
	 */
	IKeypadActionListener keyActionListener;
	

	public static final int KEYPAD_TYPE_NUMBER = 4;
	public static final String DEFAULT_CIPHER_ALGORITHM = "SEED";

	
	public int keyPadType ;
	DeviceProperty deviceProperty;
	
	/**
	 * Encoded key characters followed by inserted ' ' markers; each ' ' becomes a dummy key and
	 * every other char a real key, consumed in order by buildKeys.
	 */
	StringBuffer keyChars;
	/**
	 * Number of dummy spaces insertRandomSpaces aims to add on the alphabetical, number and symbol
	 * keypads.
	 */
	int extraCharCount = 4;  // extra space character count
	
	Context context;
	Resources resources;
	String packageName;
	/**
	 * Hit-box registry keyed by the decoded key value; a later key with the same value replaces
	 * the earlier entry.
	 */
	Map<Integer, Object> keyMap = new HashMap<Integer, Object>();
	/**
	 * Scaled size of one character key, measured once from the first image KeyInfoAddList sees and
	 * reused for every later hit box.
	 */
	int keyWidth = 0;
	int keyHeight = 0;
	/**
	 * Scaled width of the fourth-row shift key; when wider than 1.5 key widths, fourth-row hit
	 * boxes shift one more column right.
	 */
	int spaceKeyWidth = 0;
	
	int touchX = 0;
	int touchY = 0;
	
	/**
	 * Value of the key currently highlighted during a touch; 0 means none, so a move only repaints
	 * when the key under the finger changes.
	 */
	int prevKeyCode = 0;	
	int currentKeyCode = 0;	
	
	private boolean  supported = true;
	
	int layoutWidth = 0;
	int layoutHeight = 0;
	
	// scale factors
	float density = 1.0f;
	/**
	 * Ratio between requested keypad width and the intrinsic image width of all columns, applied
	 * to every image size and gap.
	 */
	float scaleRate = 0.0f;
	private float editCharScaleRate = 0.0f;

	private float keypadWidth = 0.0f;

	int topPadding = 0;
	int keyMargin = 0;
	int edgeMargin = 0;
	int keyGap = 0;
	int numberKeyGap = 0;
	int lineStartGap = 0;
	/**
	 * Extra bottom spacing for the fourth row; applyKeyMargins caps it at 50 the first time it
	 * applies it.
	 */
	int line3Padding = 0;
	private int rowGap = 0;
	boolean hasAlphaSymbolKey = false;
	int requestedWidth = 0;
	
	boolean soundEffectsDisabled= false;
    /**
     * 0 selects hit-testing in onInterceptTouchEvent with manual highlight; 1 selects normal click
     * handling with state-list backgrounds.
     */
    int touchMode = 0;
    /**
     * Maps column number (1-based) to the scaled right edge of that column; null until
     * computeLayout runs.
     */
    Map<Integer,Integer> columnPositions ;

    /**
     * Key whose background is currently drawn pressed in touchMode 0, so it can be restored when
     * the finger moves or lifts.
     */
    private Key pressedKey = null;


	/**
	 * KeypadViewDialog constructor
	 * @param context the main activity which will host keypad
	 * @param extraChar_Flag number of dummy keys to insert at random positions
	 * @param isFirstKeypad Indicates if this is the first layout
	 */

	public KeypadViewDialog(Context context, int keypadType, int extraChar_Flag, int layoutWidth, boolean isFirstKeypad, 
			     int line3Padding, int rowGap, boolean hasAlphaSymbolKey, int requestedWidth
			     , boolean soundEffectsDisabled, int touchMode) 
	{
		super(context);
		// These fields are set before initKeypad because buildKeys, called from it, reads them
		// while sizing rows.
		this.line3Padding = line3Padding;
		this.hasAlphaSymbolKey = hasAlphaSymbolKey;
		this.rowGap = rowGap;
		this.requestedWidth  = requestedWidth;
		
		// A null buffer makes initKeypad choose new random dummy positions.
		initKeypad(keypadType, extraChar_Flag, null,layoutWidth,isFirstKeypad , soundEffectsDisabled, touchMode);
		
	}

	/**
	 * Shorter variant that leaves line3Padding, rowGap and hasAlphaSymbolKey at their field
	 * defaults of 0 and false.
	 */
	public KeypadViewDialog(Context context, int keypadType, int extraChar_Flag, int layoutWidth, boolean isFirstKeypad, int requestedWidth, boolean soundEffectsDisabled, int touchMode) 
	{
		super(context);
		this.requestedWidth= requestedWidth;
		
		initKeypad(keypadType, extraChar_Flag, null,layoutWidth,isFirstKeypad , soundEffectsDisabled, touchMode);
		
	}


	/**
	 * Like the constructor without a buffer, but takes a buffer t whose dummy-key
	 * positions are copied into this keypad instead of choosing new random ones.
	 */
	public KeypadViewDialog(Context context, int keypadType, int extraChar_Flag, StringBuffer t, int layoutWidth, boolean isFirstKeypad, 
			     int line3Padding, int rowGap, boolean hasAlphaSymbolKey, int requestedWidth, boolean soundEffectsDisabled, int touchMode) 
	{
		super(context);
		this.line3Padding = line3Padding;
		this.hasAlphaSymbolKey = hasAlphaSymbolKey;
		this.rowGap = rowGap;
		this.requestedWidth  = requestedWidth;
		
		initKeypad(keypadType, extraChar_Flag, t, layoutWidth,isFirstKeypad , soundEffectsDisabled, touchMode);
		
	}


	/**
	 * Buffer-copying variant that leaves line3Padding, rowGap and hasAlphaSymbolKey at their
	 * defaults.
	 */
	public KeypadViewDialog(Context context, int keypadType, int extraChar_Flag, StringBuffer t, int layoutWidth,
			boolean isFirstKeypad, int requestedWidth, boolean soundEffectsDisabled, int touchMode) 
	{
		super(context);
		this.requestedWidth  = requestedWidth;	
		initKeypad(keypadType, extraChar_Flag,t,layoutWidth,isFirstKeypad , soundEffectsDisabled, touchMode);
		
	}
	
	private void initKeypad(int keypadType, int extraChar_Flag, StringBuffer t, int layoutWidth, boolean isFirstKeypad
					, boolean soundEffectsDisabled, int touchMode) {
		
		keyPadType = keypadType;
		this.extraCharCount = extraChar_Flag;
		keyChars = new StringBuffer(50);
		this.soundEffectsDisabled  = soundEffectsDisabled ;
		this.touchMode = touchMode;
		// An unknown type leaves keyChars empty, so buildKeys then places no character keys.
		switch(keyPadType)
		{
			case mTK_TYPE_KEYPAD_QWERTY_LOWER:
				for(int i=0;i < STRING_TABLE5.length;i++) {
					keyChars.append((char)STRING_TABLE5[i]);
				}
				break;
			case mTK_TYPE_KEYPAD_QWERTY_UPPER:
				for(int i=0;i < STRING_TABLE6.length;i++) {
					keyChars.append((char)STRING_TABLE6[i]);
				}
				break;
			case mTK_TYPE_KEYPAD_ABCD_LOWER:
				for(int i=0;i < STRING_TABLE7.length;i++) {
					keyChars.append((char)STRING_TABLE7[i]);
				}
				break;
			case mTK_TYPE_KEYPAD_ABCD_UPPER:
				for(int i=0;i < STRING_TABLE8.length;i++) {
					keyChars.append((char)STRING_TABLE8[i]);
				}
				break;
			case mTK_TYPE_KEYPAD_SYMBOL:
				for(int i=0;i < STRING_TABLE9.length;i++) {
					keyChars.append((char)STRING_TABLE9[i]);
				}
				break;				
			case mTK_TYPE_KEYPAD_NUMBER:				
				for(int i=0;i < STRING_TABLE4.length;i++) {
					keyChars.append((char)STRING_TABLE4[i]);
				}
				break;				
		}

		// Resources and package name are cached here because every drawable and row lookup goes
		// through getIdentifier with them.
		context = this.getContext();
		resources = this.getResources();
		packageName = context.getPackageName();
		
		// Spaces must be added before buildKeys, which turns each ' ' into a dummy key slot.
		if (t == null) {
			insertRandomSpaces();   // make the space indices random
		} else {
			copySpaces(t, keyChars);  // copy spaces from the buffer t
		}
		
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        
      	// The layout is inflated and attached before buildKeys, since buildKeys finds each row
      	// with findViewById on this view.
      	int layout = resources.getIdentifier("transkey_popover_keypad", "layout", packageName);
      	layoutInflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
      	keypadLayoutView = layoutInflater.inflate(layout, null);
      	addView(keypadLayoutView,new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

      	
		buildKeys();
		// Touch on the container itself also routes to onTouch, which declines it.
		setOnTouchListener(this);

	}
	
    // snaps a width to the nearest column edge
    private int snapToColumn(int i)
    {
    	// Without computed column edges the width is returned unchanged.
    	if (this.columnPositions ==null) return i;
    	
		int j = i;
		
		// Finds the first column edge at or past the width, then takes the previous edge if it is
		// at least as close. With edges 40 and 84, a width of 70 snaps to 84 (14 away versus 30),
		// while 50 snaps to 40. Column 1 never falls back; a width past every edge checked is
		// returned as is.
		for (int col =1; col < this.columnPositions.size(); ++col )
			if (this.columnPositions.get(col) != null && this.columnPositions.get(col) >= i) {
				j = this.columnPositions.get(col);
				if (col != 1 && this.columnPositions.get(col) - i  >= i - this.columnPositions.get(col-1))
				{
					j = this.columnPositions.get(col-1);
				}
				break; 
			}
		return j;
    }

    
    LayoutInflater layoutInflater;
    View keypadLayoutView;

/**
 * Applies the normal and pressed images to a key and returns the normal image's unscaled intrinsic
 * size, which callers multiply by scaleRate for the key's layout size. Character keys (code 0 or
 * more) get a background from the touch mode plus the image as foreground; keys with negative
 * codes, including dummies, get a state-list background instead.
 */
private	Rect applyKeyImages(Key key, String imageName, String imageName_1) {
		int drawableId = resources.getIdentifier(imageName, "drawable", packageName);
		Drawable dr = resources.getDrawable(drawableId);
		
		if (dr == null)
			return null;

		
		// In touchMode 1 the background is a state list so the framework shows the press;
		// otherwise onInterceptTouchEvent swaps it manually.
		if (key.keyCode >= 0) { // ordinary char key
 
			if (this.touchMode ==  1) { 
				this.setKeyStateBackground(key);
			}
			else {
				this.setKeyBackground(key, false);
			}
			key.setImageDrawable(dr);
		} else {
			StateListDrawable draw = new StateListDrawable();
			drawableId = resources.getIdentifier(imageName_1, "drawable", packageName);
			Drawable dr_down = resources.getDrawable(drawableId);
			
			if (dr != null)
				draw.addState(new int[] { -android.R.attr.state_pressed }, dr);

			// When hasAlphaSymbolKey is set, the symbol-change key (code -2) gets only its
			// unpressed image, so pressing it shows no different image.
			if (this.hasAlphaSymbolKey  && key.keyCode == -2) {
				// no pressed image for the symbol change key
			} else {
				if (dr_down != null)
					draw.addState(new int[] { android.R.attr.state_pressed }, dr_down);
			}
			
			key.setBackgroundDrawable(draw);
			
		}
		// Size comes from the normal image, so a pressed image of another size does not affect
		// layout.
		Rect rect = new Rect(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		
		return rect;
		
	}
    
    /**
     * Fills margins for a command key (lp_key) and a character or dummy key (lp_key_key) at column
     * iCol of row iLine; buildKeys uses whichever fits the slot.
     */
    private void applyKeyMargins(LinearLayout.LayoutParams lp_key, LinearLayout.LayoutParams lp_key_key, int iCol, int iLine )
    {
    	lp_key.topMargin = lp_key_key.topMargin = keyMargin+rowGap;
    	lp_key.bottomMargin = lp_key_key.bottomMargin = 0; 
    			
    	// In the fourth row of alphanumeric keypads the first character key follows the shift key,
    	// so it takes a key gap instead of the edge margin.
    	if (iCol == 0) {
    		lp_key.leftMargin = edgeMargin;
    		lp_key.rightMargin = 0;

			if (iLine == 3 ) {
				if (keyPadType == KEYPAD_TYPE_NUMBER)  {
					lp_key_key.leftMargin = edgeMargin;
					lp_key_key.rightMargin = 0;
				}
				else {
					lp_key_key.leftMargin = keyGap;
					lp_key_key.rightMargin = 0;
				}	
			}
			else {
				lp_key_key.leftMargin = edgeMargin;
				lp_key_key.rightMargin = 0;
			}
			
    	} else {
    		
    		if (this.keyPadType == KEYPAD_TYPE_NUMBER)
    			lp_key_key.leftMargin = numberKeyGap;
    		else
    			lp_key_key.leftMargin = keyGap;
    		
    		lp_key_key.rightMargin = 0;
    		
    		lp_key.leftMargin = this.lineStartGap;
    		lp_key.rightMargin = 0;
    	}
    	
		// Only the fourth row (index 3) gets extra bottom spacing, and only after layout size is
		// known and line3Padding is at least 1.
		if (iLine == 3) {
			
			if (Global.debug) {
				Log.d("TransKey", "KeypadView"+ "m_width="+this.layoutWidth+", m_height=" + this.layoutHeight+"" + ", line3Padding="+this.line3Padding);
			}

			if (this.layoutHeight != 0 && this.layoutWidth !=0 && line3Padding >= 1 ) {			
				
				// The cap writes back to the field, so later calls and KeyInfoAddList also see at
				// most 50.
				if (line3Padding >= 50) {
					line3Padding = 50;
					if (Global.debug) {
						Log.d("TransKey", "KeypadView" + "setPadding values line3Padding = " + line3Padding);
					}
				}
				else {
					if (Global.debug) {
						Log.d("TransKey", "KeypadView" + "setPadding values line3Padding = " + line3Padding);
					}
				}
				
				lp_key.bottomMargin = lp_key_key.bottomMargin = line3Padding; 
			} 
		}
    }
    
    /**
     * Paints a character key's normal or pressed background; dummy and command keys (negative
     * codes) are left untouched.
     */
    private void setKeyBackground (Key key, boolean selected) {
    	
    	if (key == null )
    		return;
    	
    	if (key.keyCode >= 0) {
		int keyBg_id = 0;
		
		if (selected) {
			if (this.keyPadType == KEYPAD_TYPE_NUMBER)
				keyBg_id  = this.keyBackgroundNumberDown;
			else {
				keyBg_id  = this.keyBackgroundAlnumDown;
			}
				
		} else {
			if (this.keyPadType == KEYPAD_TYPE_NUMBER)
				keyBg_id  = this.keyBackgroundNumber;
			else {
				// Key codes here are creation order, so codes below 10 are the first ten character
				// keys, which get the first alphanumeric background except on the symbol keypad.
				if (this.keyPadType != mTK_TYPE_KEYPAD_SYMBOL && key.keyCode < 10)
					keyBg_id  = this.keyBackgroundAlnum1;
				else
					keyBg_id  = this.keyBackgroundAlnum2;
			}
		}
		key.setBackgroundResource(keyBg_id);
		
    		
    	}
    }


	/**
	 * Copies dummy positions by inserting a space into dest at every index where src has one.
	 * Walking upward keeps later indices aligned: src "a b" and dest "ab" give one insert at 1,
	 * producing "a b". This only lines up when dest's characters match src's non-space count.
	 */
	private void copySpaces(StringBuffer src, StringBuffer dest) {
		int srcLen = src.length();
		for (int i = 0; i < srcLen; i++) {
			if (src.charAt(i) == ' ') {
				dest.insert(i, ' ');
			}
		}
	}	
	
	/**
	 * Inserts ' ' markers at random positions using SecureRandom. QWERTY types get five spaces at
	 * fixed row offsets; alphabetical types get one in the first 11 slots and the rest at offsets
	 * 11 to 36; number and symbol types get extraCharCount spaces anywhere before the last char.
	 */
	private void insertRandomSpaces() {
		Random rand = new SecureRandom();
		int srcLen = keyChars.length();
		int destLen = srcLen + extraCharCount;
		int index;
		
		if (keyPadType == mTK_TYPE_KEYPAD_QWERTY_LOWER
				|| keyPadType == mTK_TYPE_KEYPAD_QWERTY_UPPER) {
			index = rand.nextInt(11);
			keyChars.insert(0 + index, ' ');
			index = rand.nextInt(11);
			keyChars.insert(11 + index, ' ');
			index = rand.nextInt(10);
			keyChars.insert(22 + index, ' ');
			index = rand.nextInt(11);
			keyChars.insert(22 + index, ' ');
			index = rand.nextInt(8);
			keyChars.insert(33 + index, ' ');
		} else if (keyPadType == mTK_TYPE_KEYPAD_ABCD_LOWER
				|| keyPadType == mTK_TYPE_KEYPAD_ABCD_UPPER) {
			// Worked case for an alphabetical keypad with 37 chars and extraCharCount 4: destLen
			// is 41, the first insert brings the length to 38, and the loop adds three more (39,
			// 40, 41), giving four spaces.
			index = rand.nextInt(11);
			keyChars.insert(0 + index, ' ');
			
			// Computed from the pre-insert length, so later spaces land 11 to 36 positions in,
			// past the first-row slot.
			int randomlimit=srcLen-11;
			
			while (srcLen < destLen) {
				index = rand.nextInt(randomlimit); // next integer
				keyChars.insert(11 + index, ' ');
				int newLen = keyChars.length();
				if (srcLen < newLen) {	srcLen = newLen;	}
			}
			
		} else { // number and symbol keypads: spaces anywhere
			// nextInt(srcLen) grows with each insert and never picks the end, so every space
			// precedes at least one char.
			while (srcLen < destLen) {
				index = rand.nextInt(srcLen); // next integer
				keyChars.insert(index, ' ');
				int newLen = keyChars.length();
				if (srcLen < newLen) {	srcLen = newLen;	}
			}
		}

		
		// Trailing spaces become extra dummy keys that fill out the symbol keypad's rows.
		if (keyPadType == mTK_TYPE_KEYPAD_SYMBOL) {
			 keyChars.append("     ");
		 }
	}
	
	private	int keyBackgroundAlnum1;
	private int keyBackgroundAlnum2;
	private int keyBackgroundAlnumDown;
	private int keyBackgroundNumber;
	private int keyBackgroundNumberDown;

	/**
	 * Resolves background resource ids once per build; both background painters read these fields,
	 * so it must run before any key is created.
	 */
	private void getKeyBackground() {
		keyBackgroundAlnum1 = resources.getIdentifier("transkey_popover_alnum_key_background1", "drawable", packageName);
		keyBackgroundAlnum2 = resources.getIdentifier("transkey_popover_alnum_key_background2", "drawable", packageName);
		keyBackgroundAlnumDown = resources.getIdentifier("transkey_popover_alnum_key_background_down", "drawable", packageName);
		keyBackgroundNumber = resources.getIdentifier("transkey_popover_number_key_background", "drawable", packageName);
		keyBackgroundNumberDown = resources.getIdentifier("transkey_popover_number_key_background_down", "drawable", packageName);

	}
	
    /**
     * Returns a copy of the bitmap with rounded corners. A filled rounded rectangle is drawn
     * first, then SRC_IN draws the source only where that shape already has pixels, so the corners
     * stay transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static Drawable getRoundedDrawable(Resources r, int id)
    {
        Bitmap bmp = BitmapFactory.decodeResource(r, id);
        Bitmap rounded_bmp = getRoundedCornerBitmap(bmp, 12);

        BitmapDrawable draw = new BitmapDrawable(r, rounded_bmp);

        // The source can be recycled because its pixels were drawn into a new bitmap above.
        bmp.recycle();

        return draw;
    }	
    
    
	/**
	 * Gives a character key a state-list background (normal plus pressed) so the framework
	 * switches images itself; used in touchMode 1, with the same background choice rules as
	 * setKeyBackground.
	 */
	private void setKeyStateBackground(Key key) {
		StateListDrawable stateListDrawable;

		
		if (key == null )
			return;
		
		if ( key.keyCode >= 0 ) {
		int bgId;
		if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
		    Drawable normal_img = resources.getDrawable(this.keyBackgroundNumber);			
		    Drawable press_img = resources.getDrawable(this.keyBackgroundNumberDown);

			stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] {-android.R.attr.state_pressed}, normal_img);
			stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, press_img);
		}
			else {
				if (this.keyPadType != mTK_TYPE_KEYPAD_SYMBOL && key.keyCode < 10)
					bgId  = this.keyBackgroundAlnum1;
				else {
					bgId  = this.keyBackgroundAlnum2;
				}
			    Drawable normal_img = resources.getDrawable(bgId);
			    Drawable press_img = resources.getDrawable(this.keyBackgroundAlnumDown);
				
				stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(new int[] {-android.R.attr.state_pressed}, normal_img);
				stateListDrawable.addState(new int[] {android.R.attr.state_pressed},  press_img);
				
			}
			
			key.setBackgroundDrawable(stateListDrawable);
			
    	}
    }
	

	/**
	 * Returns the first recorded key whose box contains the point, bounds inclusive, or null;
	 * coordinates are relative to this view, and boxes come from layout arithmetic in
	 * KeyInfoAddList rather than from measured views.
	 */
	public Key GetCurrentKeyInfo(int iXPos, int iYPos) {
		for( Map.Entry<Integer, Object> entry : keyMap.entrySet())
		{
			Key info = (Key)entry.getValue();
			
			if( iXPos >= info.iLeft && iXPos <= info.iRight &&
				 iYPos >= info.iTop && iYPos <= info.iBottom)
			{
				if (Global.debug) {
					Log.i("TransKey", "key = "+info.keyChar+"('"+(char)info.keyChar+"') "+"iLineIndex = "+info.iLineIndex+" iColumIndex = "+info.iColumIndex);
				}
				if(Global.debug){
					Log.i("TransKey", "iLeft = "+info.iLeft+" iTop = "+info.iTop+" iRight = "+info.iRight+" iBottom = "+info.iBottom);
				}
				
				return info;
			}
		}
		return null;
	}
	
	
	/**
	 * Records a character key's hit box, computed from scaled key size, gaps and margins for its
	 * row and column, and stores it in keyMap under the key value.
	 */
	public void KeyInfoAddList(Key info, int key, String imgName, int iLineIndex, int iColumIndex) 
	{		
		// event: 캔버스 영역의 터치가 가능한 key의 위치를 리스트에 저장
		int iLeft = 0;
		int iTop = 0;
		
		// 처음에만 구해 놓는다
		if( keyWidth == 0 || keyHeight == 0 )
		{
			Rect rect = getImageSize(imgName);
			
			keyWidth = rect.right - rect.left;
			keyHeight = rect.bottom - rect.top;	
			
			keyWidth = Math.round(keyWidth * this.scaleRate);
			keyHeight = Math.round(keyHeight * this.scaleRate);
		}
		
		// The fourth row starts after the shift key, so its first character sits one column to the
		// right.
		if (iLineIndex == 3 ) iColumIndex++;
		
				
		if( iLineIndex == 3 ) {
			if ((spaceKeyWidth > (keyWidth * 1.5f)))
			iColumIndex++;
		}
		// Example: edgeMargin 4, keyWidth 37, gap 4, column 2 gives 4 + 74 + 8 = 86.
		if (this.keyPadType == mTK_TYPE_KEYPAD_NUMBER)
			iLeft =  this.edgeMargin + (keyWidth)*iColumIndex + (numberKeyGap)*iColumIndex;
		else 
			iLeft =  this.edgeMargin + (keyWidth)*iColumIndex + (this.keyGap)*iColumIndex;

		// Each row above adds one key height, one keyMargin and one rowGap. With keyMargin 4,
		// keyHeight 50, rowGap 2 and row 1: 0 + 4 + 50 + 4 + 4 = 62.
		iTop = this.topPadding + this.keyMargin + ((keyHeight*iLineIndex)) + this.keyMargin*iLineIndex + this.rowGap * (iLineIndex +1);
		
		if (iLineIndex  > 3 )
			iTop += this.line3Padding;
		
		info.setInfo(key,iLeft ,iTop, keyWidth, keyHeight, iLineIndex, iColumIndex);
		keyMap.put(new Integer(key), info);
	}	
	
	/**
	 * Reads the screen size and density, then derives scaleRate, gaps, column edges and
	 * keypadWidth; every later sizing step depends on these, so buildKeys calls it first.
	 */
	protected int computeLayout() {
		
		deviceProperty = new DeviceProperty();
		
		deviceProperty.DetectResolution(this.context);
		deviceProperty.getDeviceDescription();
		
		this.layoutHeight= deviceProperty.getHeight();
		this.layoutWidth=deviceProperty.getWidth();
		deviceProperty.getDensity();
		
		this.density = deviceProperty.getScale();
		// Scales edit-text characters against a 480-wide portrait or 800-wide landscape base, so a
		// 720-wide portrait screen gives 1.5; resolution classes above 6 use 1.0.
		this.editCharScaleRate = this.layoutWidth / ((deviceProperty.IsPortrait()) ?  480.0f : 800.0f);
		
		if (deviceProperty.resolution > 6)
			this.editCharScaleRate = 1.0f;
 		
		
		// Eleven columns for alphanumeric and symbol keypads, four for the number keypad.
		int columnCount = 11;
		
		if (this.keyPadType == KEYPAD_TYPE_NUMBER) {
			columnCount = 4;
		}
		
		if (this.keyPadType == mTK_TYPE_KEYPAD_ABCD_LOWER
				|| this.keyPadType == mTK_TYPE_KEYPAD_SYMBOL) {
			columnCount = 11;
		}
		
		keyGap = (int) (4*(density) /1.5f);
		edgeMargin = (int) (4);
		
		// A width of 0 or one wider than the screen falls back to the screen width.
		if( requestedWidth == 0 ||  this.requestedWidth > this.layoutWidth)
			requestedWidth = this.layoutWidth;
		
		keyGap = 4;
				
		// The "0" key image of the matching family defines the unscaled key width for every
		// column.
		int keyID = (this.keyPadType == KEYPAD_TYPE_NUMBER) ?  resources.getIdentifier(keypadLabels[keypadLabelIndexNumberKey]+"0", "drawable", packageName) : resources.getIdentifier(keypadLabels[keypadLabelIndexAlnumKey]+"0", "drawable", packageName);					
		Drawable dr = resources.getDrawable(keyID);
		int key_width = dr.getIntrinsicWidth();
		
		// Example: width 480, density 1.5, edgeMargin 4, gap 4, image width 40 and 11 columns give
		// (480 - 30 - 8) / (440 + 40) = 442 / 480, about 0.92. The numerator is float, so the
		// division keeps its fraction.
		scaleRate = (requestedWidth - 10 * density * 2 - edgeMargin * 2) /((key_width * columnCount + keyGap * (columnCount - 1))) ;
		
		// Continuing the example, the gap rounds to 4 and the key width to 37.
		keyGap = Math.round(keyGap * scaleRate)  ;
		
		
		lineStartGap = keyGap;
		keyMargin = keyGap;
		
		numberKeyGap = keyGap  * 1;
		
		key_width = Math.round(key_width * scaleRate);

		// right edge of each column, used to snap command key widths
		this.columnPositions= new HashMap <Integer,Integer>();
		
		// Stores each column's right edge for snapToColumn; with the example, column 1 ends at 37
		// and column 2 at 78.
		for (int i = 0; i < columnCount; i++) {
				columnPositions.put(i+1, Math.round(i * keyGap + (i+1)*key_width));
		}
		
		// Example result: 37 * 11 + 4 * 10 + 8 = 455.
		this.keypadWidth = key_width * columnCount + keyGap * (columnCount - 1) + edgeMargin * 2;
		return layoutWidth;
					
	}

	/**
	 * Creates every key view. Rows 1 to 4 (1 to 3 for the number keypad) consume keyChars in
	 * order, one slot per column; the fourth row also holds shift at slot 0 and delete at slot 8.
	 * The bottom row then takes the remaining layout entries as command keys.
	 */
	protected void  buildKeys() {

		computeLayout();

		// Unless a static flag on KeypadView equals 2, a long toast is shown, supported becomes
		// false and no keys are built.
		if (KeypadView.galaxyTabSupport != 2) {
    		Toast.makeText(context, "지원하지 않는 단말기입니다.", Toast.LENGTH_LONG).show();
    		supported = false;
    		return;
		}
		
		int [][] key_layout;
		
		int keyboardLabelIndex = this.keypadLabelIndexAlnumCommand;
		int dummy=0;	
		int colCount = 11;
		int key_count=0;
		
		key_layout  = alnumKeyLayout;
		
		if (keyPadType == KEYPAD_TYPE_NUMBER)  {		
			key_layout  = numberKeyLayout;
			colCount  = 4;
			keyboardLabelIndex  = this.keypadLabelIndexNumberCommand;
			dummy = resources.getIdentifier(dummyNumberDrawable, "drawable", packageName);
		} else {
			if (keyPadType == mTK_TYPE_KEYPAD_SYMBOL) {
				key_layout  = symbolKeyLayout;
			}  
			
			dummy = resources.getIdentifier(dummyAlnumDrawable, "drawable", packageName);
		}
		
		int nid = 0;
	
		
		// The table length caps how many real keys are created, independent of how many dummy
		// spaces keyChars holds.
		switch(keyPadType)
		{
			case mTK_TYPE_KEYPAD_QWERTY_LOWER:
				key_count=STRING_TABLE5.length;
				break;
			case mTK_TYPE_KEYPAD_QWERTY_UPPER:
				key_count=STRING_TABLE6.length;
				break;
			case mTK_TYPE_KEYPAD_ABCD_LOWER:
				key_count=STRING_TABLE7.length;
				break;
			case mTK_TYPE_KEYPAD_ABCD_UPPER:
				key_count=STRING_TABLE8.length;
				break;			
			case mTK_TYPE_KEYPAD_SYMBOL:
				key_count=STRING_TABLE9.length;
				break;
			case mTK_TYPE_KEYPAD_NUMBER:
				key_count=STRING_TABLE4.length;
				break;
		}
		
		getKeyBackground();
		
		String keyName = null;
		int keyAscii = 0; 
		
		String key_alnum_cmd = keypadLabels[keyboardLabelIndex];
		
		int charIndex  = 0;		// char position in the key_chars string
		int k = 0;				// key id
		int commandKeyCount = 0;	// command keys already placed in line 3
				
		// The number keypad stops after three rows, so its delete key is placed in the bottom row
		// instead of row 4.
		for(int j=0;j < 4 && (this.keyPadType !=KEYPAD_TYPE_NUMBER || j != 3) ;j++)
		{
			int keyRowId = resources.getIdentifier(rowIds[j], "id", packageName);
			LinearLayout keyLineRow =(LinearLayout)findViewById(keyRowId);
			int i;
			for(i=0;i < colCount;i++) {
 
				LinearLayout.LayoutParams lp_key = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams lp_key_key = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
								
				applyKeyMargins(lp_key, lp_key_key, i,j);
		
				// In the fourth row, slot 0 adds the shift key and then still falls through to
				// place a character key; slot 8 adds delete and ends the row.
				if (j == 3) {
					if (i == 0) {
						
						// Upper-case keypads use command image 6 for shift, others image 1.
						if (keyPadType == mTK_TYPE_KEYPAD_QWERTY_UPPER || keyPadType == mTK_TYPE_KEYPAD_ABCD_UPPER)
							keyName = key_alnum_cmd +6;// shift
						else
							keyName = key_alnum_cmd +1;// shift

						keyAscii = key_layout[0][1];
						
					    Key shiftButton = new Key(context, keyAscii);
					    
					    Rect rect = applyKeyImages(shiftButton, keyName, keyName +"_down");						
		                int key_width = rect.right;
		                
		                shiftButton.setOnClickListener(this);
                        
                        // Command key widths are snapped to a column edge so the following keys
                        // stay on the grid.
                        lp_key.width = snapToColumn(Math.round(key_width * scaleRate));
                        lp_key.height =  Math.round(rect.bottom*scaleRate); 
				
                        shiftButton.setLayoutParams(lp_key);
                        shiftButton.setFocusable(false);
                        keyLineRow .addView(shiftButton);
                        commandKeyCount++;
                        spaceKeyWidth = (int)(Math.round((rect.right-rect.left)*scaleRate));
                        
                        if (soundEffectsDisabled)    
                        		shiftButton.setSoundEffectsEnabled(false);
                        
					} else if ( i == 8 ) {		
						
						// Reading name and code from the second layout entry keeps the delete
						// key's image and code matched to its layout.
						keyName = key_alnum_cmd+key_layout[1][0]; // backspace
						keyAscii = key_layout[1][1];

				        Key delButton = new Key(context, keyAscii);
					    Rect rect = applyKeyImages(delButton, keyName, keyName +"_down");						
		                int key_width = rect.right;
		                
				        delButton.setOnClickListener(this);
                        
                        lp_key.width = snapToColumn(Math.round(key_width * scaleRate));
                        lp_key.height =  Math.round(rect.bottom*scaleRate); 
				
                        delButton.setLayoutParams(lp_key);
                        delButton.setFocusable(false);
                        keyLineRow .addView(delButton);
                        if (soundEffectsDisabled) delButton.setSoundEffectsEnabled(false);
                        commandKeyCount++;
                        // Ends the fourth row after delete, so that row has at most eight
                        // character slots.
                        break;
					}
				} // end if (j == 3) 
				
				// Running out of characters ends the row early, before any later slot such as
				// delete is reached.
				if (charIndex  >= keyChars.length())
					break;
				
				char ascii = keyChars.charAt(charIndex++);
				
				// Dummy keys get code KEY_CODE_DUMMY, the same image for both states, and no hit
				// box, so they never reach the listener.
				if ((char) ascii == ' ') {	

					Key dummyButton = new Key(context, KEY_CODE_DUMMY);				
					keyName = (keyPadType == KEYPAD_TYPE_NUMBER) ? dummyNumberDrawable : dummyAlnumDrawable;
				    Rect rect = applyKeyImages(dummyButton, keyName, keyName);
			    	dummyButton.setOnTouchListener(this);		

	                lp_key_key.width = snapToColumn(Math.round(rect.right*scaleRate));
	                lp_key_key.height = Math.round(rect.bottom*scaleRate);
			
	                dummyButton.setLayoutParams(lp_key_key);
	                keyLineRow.addView(dummyButton);
	                
				} else {
					
					// Stops placing real keys once every table entry has its key.
					if (key_count <= k )
						break;
					
					// The stored value is passed through TransKeyCipher.DEC_WORD; only the result
					// picks the image name and becomes the key value for hit-testing.
					ascii=(char) TransKeyCipher.DEC_WORD(ascii);

                    // Letters select their image by offset from 'a' or 'A'; digits and other
                    // characters select it by creation index k.
                    if (Character.isLowerCase((char)ascii)) {
						nid = (char)ascii - 'a';
						keyName = keypadLabels[keypadLabelIndexAlnumSmall] + nid;
					} else  if (Character.isUpperCase((char)ascii)) {
						nid = (char)ascii - 'A';
						keyName = keypadLabels[keypadLabelIndexAlnumCap] + nid;
					} else if (Character.isDigit((char)ascii)) {
						
						if (this.keyPadType == KEYPAD_TYPE_NUMBER) {
							keyName = keypadLabels[keypadLabelIndexNumberKey]+ k;
						}
						else {
							keyName = keypadLabels[keypadLabelIndexAlnumKey]+k;
						}
						
					} else if ((Character.isSpace((char)ascii))) {
				    } else {
				    		
				    	// Creation indexes 10 to 20 use key images; later ones use symbol images
				    	// shifted down by 11, so index 21 maps to symbol image 10.
				    	if(k>=10&&k<21) { // 기호 
				    		keyName = keypadLabels[keypadLabelIndexAlnumKey]+(k);
				    	} else {
				    		int symbolIndex = k;
				    		if (k>=21) {
				    			symbolIndex = k - 11;
				    		}
				    		keyName = keypadLabels[keypadLabelIndexAlnumSymbol]+symbolIndex;
				    	}
				    	
				    }

			    	  Key alnumButton = new Key(context, k);
					  alnumButton.setClickable(true);
					  Rect rect = applyKeyImages(alnumButton, keyName, keyName + "_down");
			          
					  // touchMode 0 handles presses through onInterceptTouchEvent hit-testing;
					  // other modes use ordinary clicks.
					  if (this.touchMode == 0)
							alnumButton.setOnTouchListener(this);
					  else
						  	alnumButton.setOnClickListener(this);
	                  
	                // Character keys are not snapped, unlike command and dummy keys.
	                lp_key_key.width = Math.round(rect.right*scaleRate);
	                lp_key_key.height = Math.round(rect.bottom*scaleRate);
			
	                alnumButton.setLayoutParams(lp_key_key);
	                alnumButton.setFocusable(false);
	                keyLineRow.addView(alnumButton);
	                // The key's code is its creation index k, while the hit box is stored under
	                // the decoded value.
	                KeyInfoAddList(alnumButton, ascii, keyName, j, i);
				    k++;
			}
				
			} 
				
		} // end  for(int j=0;j < 4;j++)  

		{ // bottom command row
		
		
		// The bottom command row starts at the layout entry after those already placed in row 4;
		// for the number keypad that is the first entry.
		int keyRowID = resources.getIdentifier(rowIds[4], "id", packageName);
		LinearLayout keyLineRow = (LinearLayout)findViewById(keyRowID);
		
		// command keys already placed in line 3 are skipped
		for(int i=commandKeyCount, buttonCount  = 0;i < key_layout.length; i++)	 {

			// A close marker is skipped by advancing to the next entry, so that entry's key is
			// built in its place.
			if (key_layout[i][1] == KEY_CODE_CLOSE_2COLUM) {
				i++;
			}

			
			LinearLayout.LayoutParams lp_key = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_key.bottomMargin = lp_key.topMargin = this.keyMargin;
			// The first button gets the edge margin; later ones get the key gap.
			if (buttonCount == 0) {
				lp_key.leftMargin = edgeMargin;
			}
			else {
				
				if (this.keyPadType == KEYPAD_TYPE_NUMBER)  
					lp_key.leftMargin = this.numberKeyGap;
				else lp_key.leftMargin = this.lineStartGap;
			}
			lp_key.rightMargin =0;	
			
			buttonCount++;
		

			
			if (keyPadType == KEYPAD_TYPE_NUMBER)  keyName = keypadLabels[keypadLabelIndexNumberCommand] +key_layout[i][0]; 
			else keyName = keypadLabels[keypadLabelIndexAlnumCommand] +key_layout[i][0]; 
				
		    keyAscii = key_layout[i][1];
		    
		    Key button = new Key(context, keyAscii);

		    Rect rect = applyKeyImages(button, keyName, keyName + "_down");

		    button.setOnClickListener(this);
            
            // Only the last entry gets a right edge margin.
            if (i== key_layout.length -1 )
				lp_key.rightMargin =  edgeMargin;
            
            lp_key.width = snapToColumn(Math.round(rect.right*scaleRate));
            lp_key.height =  Math.round(rect.bottom*scaleRate);   	
            button.setLayoutParams(lp_key);

            button.setFocusable(false);

            keyLineRow.addView(button);
            
            // Delete is made long-clickable so a long press can be handled apart from a tap.
            if (key_layout[i][1] == KEY_CODE_DELETE) {
                button.setLongClickable(true);
            }
			if (soundEffectsDisabled)    
	    		button.setSoundEffectsEnabled(false);
		}
	 }
	}

	
	
	public float getEditCharScaleRate() {
		return editCharScaleRate;
	}

	public Rect getImageSize(String keyName) {
		  int resId = resources.getIdentifier(keyName, "drawable", getContext().getPackageName());
		  if(resId==0)
		   return null;
		  Drawable drawable=resources.getDrawable(resId);
		  if( drawable == null )
		   return null;
		  
		  Rect rect = new Rect();
		  rect.left = 0;
		  rect.right = drawable.getIntrinsicWidth();
		  rect.top = 0;
		  rect.bottom = drawable.getIntrinsicHeight();
		  return rect;
		
	}
	
	public int getKeypadType() {
		return keyPadType;
	}

	public float getKeypadWidth() {
		return keypadWidth;
	}

	public float getScaleRate() {
		return scaleRate;
	}

	/**
	 * Returns the bottom-row key with code KEY_CODE_SPACE, or null; every child of that row is
	 * cast to Key.
	 */
	protected Key getSpaceKey() {
		 LinearLayout spaceRow = (LinearLayout) this.findViewById(resources.getIdentifier(rowIds[4], "id", packageName));
		 
		 int total = spaceRow.getChildCount();
		 
		 for (int j =0; j < total; ++j) {
		 	Key singleKey = (Key) spaceRow.getChildAt(j);
		 				
		 	if (singleKey.keyCode == KEY_CODE_SPACE)
		 		return	singleKey;
		 }
		return null;
	}

	public boolean isSupported() {
		return supported;
	}

	/**
	 * Forwards click events from Key views to the listener; other views and an unset listener are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		if (keyActionListener != null) {
			if (v instanceof Key) {
				keyActionListener.onKey((Key) v);
			}
		}
	}

	/**
	 * In touchMode 0 this hit-tests every touch against recorded boxes: down and move update the
	 * highlighted key, and up delivers the key under the finger to the listener. It always returns
	 * the default result, so children still receive events.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		if(Global.debug) {
			Log.i("TransKey", "MotionEvent:" + event);
		}
		
		if (this.touchMode ==  1) 
			return super.onInterceptTouchEvent(event);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touchX = (int)event.getX();
			touchY = (int)event.getY();
			
			Key info =  GetCurrentKeyInfo(touchX, touchY);
			if (info != null) {
				currentKeyCode = info.keyChar ;	 	  		 	  
			 	// Repaint only when the key under the finger changes: restore the previous key and
			 	// highlight the new one.
			 	if( prevKeyCode != currentKeyCode)
			 	{
			 		prevKeyCode = currentKeyCode;
			 		
			 		setKeyBackground(pressedKey , false);

			 		this.setKeyBackground(info , true);

			 		pressedKey = info;
			 		
			 	}
			 } else {
			 	// Sliding off every key clears the highlight and the tracked values.
			 	prevKeyCode = 0;
			 	currentKeyCode = 0;
			 	setKeyBackground(pressedKey , false);
			 	pressedKey =  null;
			}
			
			break;
		// A release outside any key delivers nothing, but still restores the last highlighted key.
		case MotionEvent.ACTION_UP:
			touchX = (int)event.getX();
			touchY = (int)event.getY();
			
			Key pressInfo =  GetCurrentKeyInfo(touchX , touchY);
			if ( pressInfo != null) {
				keyActionListener.onKey(pressInfo);
			} else {
				pressInfo = pressedKey ;
			}
										
			// Resets all tracking so the next touch starts with no highlighted key.
			this.setKeyBackground(pressInfo , false);

			pressedKey =  null;
			prevKeyCode = 0;
		 	currentKeyCode = 0;

			 
			break;
		}
		
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returning false leaves the event unconsumed by this handler.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Must be set before keys are pressed, since the touchMode 0 release path calls the listener
	 * without a null check.
	 */
	public void setKeypadActionListener(
			IKeypadActionListener keypadActionListener) {
		keyActionListener = keypadActionListener;

	}	

}
