/*
 * Builds an on-screen keypad of randomly placed keys inside a RelativeLayout. initKeypad copies
 * one stored key table into keyChars and inserts spaces, which later become dummy keys, either at
 * SecureRandom positions or at the positions found in a supplied string. It then inflates the row
 * layout and calls buildKeys. buildKeys first runs computeLayout, which derives scaleRate, the
 * gaps and margins, and keyPositionMap from the device and a reference key image; it then turns
 * each character into a sized Key view. Character keys also store their rectangles in keyInfoMap
 * for hit-testing in onInterceptTouchEvent, while command keys report through onClick, and both
 * paths hand the Key to the IKeypadActionListener.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Acts as its own touch and click listener for every key it creates, so key events arrive here
 * before anything is forwarded to actionListener.
 */
public class KeypadView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

	LayoutInflater mInflater;
    DeviceProperty deviceProp;
    /**
     * Holds only character keys, keyed by their character widened to an Integer; dummy and command
     * keys never enter it, so hit-testing ignores them, and two keys with the same character would
     * leave only the later one.
     */
    Map<Integer, Object> keyInfoMap = new HashMap<Integer, Object>(); 
    IKeypadActionListener  actionListener;
    Context context;
    String packageName;
	/**
	 * Zero means not measured yet; the first KeyInfoAddList call sets both values from that key's
	 * image times scaleRate, and every later key reuses them.
	 */
	int key_width = 0;
	int key_height = 0;
	public int keyPadType;
	/**
	 * Scaled width of the row-3 shift key, read by KeyInfoAddList to decide how many columns that
	 * row's character keys are shifted right.
	 */
	int firstKeyWidth = 0;
	int iTouchX = 0;
	int iTouchY = 0;
	/**
	 * Remembers the character under the finger so a popup is requested only when the finger moves
	 * to a different key; 0 means no key.
	 */
	int prevKeyCode = 0;
	int curKeyCode = 0;
	/**
	 * Number of dummy spaces asked for on the number, symbol and abcd layouts; the qwerty branch
	 * of insertRandomSpaces does not read it.
	 */
	int keyCount = 4;
	int m_width = 0;
	int m_height = 0;
	View view;
	float m_scale = 1;
	private int line3Padding = 0; // 3라인의 패딩
	private int portraitPadding = 0;
	// true이면 기호 전환 키에는 눌렸을 때의 이미지를 넣지 않는다.
	boolean layoutChangeNoPressed = false;
	boolean m_soundEffectsOff = false;	
	/**
	 * 1 selects click-driven keys with pressed-state backgrounds; any other value makes
	 * onInterceptTouchEvent resolve keys by coordinates.
	 */
	int inputMode = 0;	

	//시작위치 계산을 위한 변수
	int TOPMARGIN_BASE = 0;
	/**
	 * Vertical gap between rows, set by computeLayout to KEYGAP, or twice KEYGAP when the
	 * resolution code is at least 5 in portrait.
	 */
	int VERTICAL_MARGIN = 0;
	int LEFT_MARGIN = 0;	
	//간격 계산
	int KEYGAP = 0;
	int NUMKEYGAP_X = 0;
	int ALPHAKEYGAP = 0;
	//설정된 좌우여백사이즈
	int configuredPadding = -1;
	int extraKeyCount = 0;
	/**
	 * Ratio that maps intrinsic image sizes to on-screen sizes so that kNumCol keys and their gaps
	 * fill the usable width; it stays 0 until computeLayout runs.
	 */
	private float scaleRate = 0.0F;
	public static final int KEYPAD_TYPE_NUMBER = 4;
	//키보드 타입
	public static final int mTK_TYPE_KEYPAD_NUMBER = 4;
	public static final int mTK_TYPE_KEYPAD_QWERTY_LOWER = 5;
	public static final int mTK_TYPE_KEYPAD_QWERTY_UPPER = 6;
	public static final int mTK_TYPE_KEYPAD_ABCD_LOWER = 7;
	public static final int mTK_TYPE_KEYPAD_ABCD_UPPER = 8;
	public static final int mTK_TYPE_KEYPAD_SYMBOL = 9;	

	/**
	 * Read by buildKeys, computeLayout and SetCompleteButton: 0 refuses the four listed
	 * resolutions, 0 or 1 refuses OS major version 3, and 1 enables the fixed-width and full-size
	 * image branches for resolution code 8.
	 */
	protected static int galaxyTabSupport = 2;
	
	public static int getGalaxyTabSupport() {
		return galaxyTabSupport;
	}	
	public static String getVersion() {
		return "4."+galaxyTabSupport+".6.3";
	}			
	/**
	 * The padding fields must be stored before initKeypad, because initKeypad builds every key at
	 * once and reads them while doing so.
	 */
	public KeypadView(Context context, int keypadType, int cnt, int extraKeyCnt, boolean isFullKeypad, int linePadding, int portPadding, boolean layoutChangeNoPress, boolean soundEffectsOff, int inputMode, int configPadding) {
		super(context);
		line3Padding = linePadding;
		layoutChangeNoPressed = layoutChangeNoPress;
		portraitPadding = portPadding;
		configuredPadding = configPadding;
		initKeypad(keypadType, cnt, null, extraKeyCnt, isFullKeypad,soundEffectsOff, inputMode);
	}
	/**
	 * Leaves line3Padding, portraitPadding and layoutChangeNoPressed at their defaults and
	 * configuredPadding at -1, so computeLayout falls back to a left padding of 4.
	 */
	public KeypadView(Context context, int keypadType, int cnt, int extraKeyCnt, boolean isFullKeypad, boolean soundEffectsOff, int inputMode) {
		super(context);
		initKeypad(keypadType, cnt, null, extraKeyCnt, isFullKeypad,soundEffectsOff, inputMode);
	}
	/**
	 * A non-null alnumKeyArr makes the dummy keys take the space positions of that string instead
	 * of random ones.
	 */
	public KeypadView(Context context, int keypadType, int cnt, StringBuffer alnumKeyArr, int extraKeyCnt, boolean isFullKeypad, int linePadding, int portPadding, boolean layoutChangeNoPress, boolean soundEffectsOff, int inputMode, int configPadding) {
		super(context);
		line3Padding = linePadding;
		layoutChangeNoPressed = layoutChangeNoPress;
		portraitPadding = portPadding;
		configuredPadding = configPadding;
		initKeypad(keypadType, cnt, alnumKeyArr, extraKeyCnt,isFullKeypad,soundEffectsOff, inputMode);
	}
	public KeypadView(Context context, int keypadType, int cnt, StringBuffer alnumKeyArr, int extraKeyCnt, boolean isFullKeypad,boolean soundEffectsOff, int inputMode) {
		super(context);
		initKeypad(keypadType, cnt, alnumKeyArr, extraKeyCnt,isFullKeypad,soundEffectsOff, inputMode);
	}
	  	 
    // 주어진 폭을 가장 가까운 키 경계 위치로 맞춘다.
    private int snapToKeyPosition(int nPos) 
    {
    	// keyPositionMap stays null until computeLayout runs, and widths then pass through
    	// unchanged.
    	if(keyPositionMap == null)
    		return nPos;
    	
    	int nKeyMapSize = keyPositionMap.size();
 
    	// keyPositionMap maps column i (1..kNumCol) to that column's right edge. The loop stops
    	// before the last edge, so a width past edge kNumCol-1 is returned as given. For example,
    	// with edges 40 and 84, nPos 70 snaps to 84 (distance 14 against 30) and nPos 50 snaps to
    	// 40 (34 against 10). Any width at or below the first edge becomes one key width.
    	for(int i = 1; i < nKeyMapSize; i++) {
    		if(keyPositionMap.get(i)!= null && keyPositionMap.get(i) >= nPos) {
	    		if(i!=1) {	 
		    		if(keyPositionMap.get(i)-nPos >= nPos-keyPositionMap.get(i-1))
		    			i = i-1;
	    		}
	    		nPos = keyPositionMap.get(i);
	    		break;
    		}     		    			
    	}

        return nPos;
    }
        
	private Rect setKeyDrawable(Key k, String normalDrawable, String downDrawable) {
		// Image names must resolve. getIdentifier yields 0 for an unknown name, and getDrawable on
		// 0 throws Resources.NotFoundException before the null check is reached.
		int resId = resources.getIdentifier(normalDrawable, "drawable", packageName);
		Drawable d = resources.getDrawable(resId);
		if (d == null) {
			return null;
		}
		// Non-negative codes are character keys, whose code is their running index. They get a
		// shared background plus the image as foreground. Negative codes, meaning command keys and
		// dummies, use the image itself as the background. The background ids are filled in by
		// getKeyBackground, which buildKeys must call before creating any key.
		if(k.code>=0) {
			if(keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
				Drawable draw = resources.getDrawable(numberKeyBackground);
				// Outside inputMode 1, a character key gets a plain background with no pressed
				// state.
				if(inputMode!=1) {	
					k.setBackgroundDrawable(draw);
				} else {
					Drawable drawDown = resources.getDrawable(numberKeyBackgroundDown);
					StateListDrawable stateDraw = new StateListDrawable();
					// StateListDrawable returns the first state set that matches, so the unpressed
					// entry is listed before the pressed one.
					stateDraw.addState(new int[] { -android.R.attr.state_pressed }, draw);
					stateDraw.addState(new int[] { android.R.attr.state_pressed }, drawDown);
					k.setBackgroundDrawable(stateDraw);
				}
			} else { 
				Drawable draw = null;
				// On non-number layouts, the symbol keypad and every key from index 10 onward use
				// the second background. For example, code 3 on qwerty gets background1 and code
				// 12 gets background2.
				if(keyPadType==mTK_TYPE_KEYPAD_SYMBOL || (k.code>=10 )) {
					draw = resources.getDrawable(keyBackground2);
				} else {
					draw = resources.getDrawable(keyBackground1);						
				}
				if(inputMode!=1) {
					k.setBackgroundDrawable(draw);
				} else {
					Drawable drawDown = resources.getDrawable(keyBackgroundDown);
					StateListDrawable stateDraw = new StateListDrawable();
					stateDraw.addState(new int[] { -android.R.attr.state_pressed }, draw);
					stateDraw.addState(new int[] { android.R.attr.state_pressed }, drawDown);			
					k.setBackgroundDrawable(stateDraw);
				}
			}
			k.setImageDrawable(d);
		} else {
			// Dummy keys pass their normal name as the down name too, so pressing them shows no
			// change.
			StateListDrawable stateDraw = new StateListDrawable();
			int resIdDown = resources.getIdentifier(downDrawable, "drawable", packageName);
			Drawable draw = d = resources.getDrawable(resId);
			Drawable drawDown = null;
			// A missing "_down" image gives id 0, and the key then only has an unpressed state.
			if(resIdDown!=0) {
				drawDown = resources.getDrawable(resIdDown);
			}
			if (draw != null)
				stateDraw.addState(new int[] { -android.R.attr.state_pressed },
						draw);

			// layoutChangeNoPressed가 설정되면 기호 전환 키에는 눌렸을 때의 이미지를 넣지 않는다.
			if (!layoutChangeNoPressed || k.code != KeypadView.KEY_CODE_SYMBOL_CHANGE) {
				if (drawDown != null)
					stateDraw.addState(new int[] { android.R.attr.state_pressed },
							drawDown);
			}
			k.setBackgroundDrawable(stateDraw);
		}
		// Size comes from the normal image at its intrinsic scale; callers multiply it by
		// scaleRate.
		Rect rect = new Rect(0, 0,
				(int) d.getIntrinsicWidth(),
				(int) d.getIntrinsicHeight());
		return rect;
	}    
	Resources resources;
	/**
	 * 자판생성
	 */
	private void initKeypad(int keypadType, int cnt, StringBuffer alnumArr, int extraKeyCnt, boolean isFullKeypad, boolean soundEffectsOff, int inputMode) {
		// Steps run in a fixed order: fill keyChars, fetch resources, insert spaces, inflate and
		// attach the layout, then buildKeys, which needs the attached rows for findViewById.
		this.keyPadType = keypadType;
		int size; 
		keyCount = cnt;
		keyChars = new StringBuffer(50); 
		extraKeyCount = extraKeyCnt;
		m_soundEffectsOff = soundEffectsOff;
		this.inputMode = inputMode;		
		
		// An unknown keypad type leaves keyChars empty, so buildKeys creates no character or dummy
		// keys.
		switch(this.keyPadType) {
		case mTK_TYPE_KEYPAD_QWERTY_LOWER:
			size = STRING_TABLE5.length;
			for (int i=0; i<size; i++)
				keyChars.append((char)STRING_TABLE5[i]);
			break;
		case mTK_TYPE_KEYPAD_QWERTY_UPPER:
			size = STRING_TABLE6.length;
			for (int i=0; i<size; i++)
				keyChars.append((char)STRING_TABLE6[i]);
			break;
		case mTK_TYPE_KEYPAD_ABCD_LOWER:
			size = STRING_TABLE7.length;
			for (int i=0; i<size; i++)
				keyChars.append((char)STRING_TABLE7[i]);
			break;
		case mTK_TYPE_KEYPAD_ABCD_UPPER:
			size = STRING_TABLE8.length;
			for (int i=0; i<size; i++)
				keyChars.append((char)STRING_TABLE8[i]);
			break;
		case mTK_TYPE_KEYPAD_SYMBOL:
			size = STRING_TABLE9.length;
			for (int i=0; i<size; i++)
				keyChars.append((char)STRING_TABLE9[i]);
			break;
		case mTK_TYPE_KEYPAD_NUMBER:
			size = STRING_TABLE4.length;
			for (int i=0; i<size; i++)				
				keyChars.append((char)STRING_TABLE4[i]);
			break;
		}
		context = getContext();
		resources = getResources();
		packageName = context.getPackageName();
		// With a supplied string, spaces land where that string has them, so the same layout can
		// be reproduced; otherwise the positions are random.
		if(alnumArr==null)
			insertRandomSpaces();
		else
			copySpaces(alnumArr, keyChars);		
		int resripID = resources.getIdentifier("transkey_keypad","layout",packageName);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		view = mInflater.inflate(resripID, null);
		int ripID = resources.getIdentifier("transkey_keypad_bg","drawable", packageName);
		view.setBackgroundResource(ripID);
		// The inflated view must be a child before buildKeys, which finds the row layouts through
		// this.findViewById.
		addView(view);
		buildKeys();
		this.setOnTouchListener(this);
	}
	
	/**
	 * The target must be at least as long as each space index, or insert throws
	 * StringIndexOutOfBoundsException.
	 */
	private void copySpaces(StringBuffer origin, StringBuffer target) {
	//origin의 공백 위치마다 target에도 공백을 넣는다.
		int size = origin.length();
		// Spaces are inserted in ascending order, so each earlier insertion has already shifted
		// target to match origin. For example, origin "a b c" and target "abc" give "a bc" after
		// index 1 and "a b c" after index 3.
		for(int i = 0; i<size; i++) {
			if(origin.charAt(i) != ' ') {
				continue; 
			} else {
				target.insert(i, ' ');
			}
		}
	}
	/**
	 * 난수생성후 자판 내부 빈공간에 삽입
	 */
	private void insertRandomSpaces() {
		// nextInt(bound) returns 0 to bound-1, drawn from SecureRandom so the dummy positions are
		// not predictable.
		Random random = new SecureRandom();
		int c = keyChars.length();
		// Target length for the loops below: the table length plus keyCount.
		int n = c+keyCount;
		/*
		 * 쿼티: 줄마다 더미 키를 하나씩 넣는다.
		 */
		if(keyPadType==mTK_TYPE_KEYPAD_QWERTY_LOWER || keyPadType==mTK_TYPE_KEYPAD_QWERTY_UPPER){
			// Qwerty always gets five spaces regardless of keyCount. Each offset counts characters
			// already shifted by earlier insertions, so after the first one the first 11 positions
			// (10 characters plus the space) are taken and the second range starts at 11.
			int nQwertyLine1 = random.nextInt(11);
			keyChars.insert(nQwertyLine1+0, ' ');
			int nQwertyLine2 = random.nextInt(11);
			keyChars.insert(nQwertyLine2+11, ' ');		
			int nQwertyLine3 = random.nextInt(10);
			keyChars.insert(nQwertyLine3+22, ' ');	
			int nQwertyLine4 = random.nextInt(11);
			// This is a second draw over the segment starting at 22, so two of the five spaces
			// fall in that region.
			keyChars.insert(nQwertyLine4+22, ' ');
			int nQwertyLine5 = random.nextInt(8);
			keyChars.insert(nQwertyLine5+33, ' ');	
			/*
			 * abcd: 첫 줄에 하나, 나머지는 첫 줄 뒤에 넣는다.
			 */
		} else if(keyPadType==mTK_TYPE_KEYPAD_ABCD_LOWER || keyPadType==mTK_TYPE_KEYPAD_ABCD_UPPER){
			// One space goes somewhere in the first 11 slots. The loop then places the rest at 11
			// or later. With a 37-entry table and keyCount 4, n is 41 and the loop runs three
			// times, giving four spaces; with keyCount 1 it still runs once, giving two.
			int nAbcdLine1 = random.nextInt(11);
			keyChars.insert(nAbcdLine1+0, ' ');
			// The range is fixed from the length before any insertion (37-11 = 26), so these
			// spaces fall at positions 11 to 36.
			int range = c-11;
			while (c < n) {
				int index=random.nextInt(range);
				keyChars.insert(index+11, ' ');

				// c only tracks the growing length, so each pass adds exactly one space until the
				// length reaches n.
				if (c < keyChars.length()) {
					c = keyChars.length();
				}
			}
		} else {
			// Number and symbol layouts draw positions from 0 to c-1 with c growing, so a space
			// can land anywhere except after the last character. The number table then ends at 10
			// plus keyCount characters.
			while (c < n) {
				int index=random.nextInt(c);
				keyChars.insert(index, ' ');

				if (c < keyChars.length()) {
					c = keyChars.length();
				}
			}
		}
		// Five trailing spaces become dummy keys that fill out the end of the symbol rows.
		if(keyPadType==mTK_TYPE_KEYPAD_SYMBOL) {
			keyChars.append("     ");
		}
	}

      // 키 이미지 리소스 이름의 접두어
      static String[] keyImagePrefixes = { "transkey_alnum_eng_", "transkey_alnum_cap_", "transkey_alnum_key_", "transkey_alnum_sym_",	    "transkey_number_key_", "transkey_alnum_cmd_","transkey_number_cmd_"};		
      static String numberDummyName = "transkey_number_dummy";
      static String alnumDummyName = "transkey_alnum_dummy";
      	
      
	/**
	 * Resolves the shared background ids once per build; setKeyDrawable reads these fields for
	 * every character key.
	 */
	private void getKeyBackground() {
		keyBackground1 = resources.getIdentifier("transkey_alnum_key_background1", "drawable", packageName);
		keyBackground2 = resources.getIdentifier("transkey_alnum_key_background2", "drawable", packageName);
		keyBackgroundDown = resources.getIdentifier("transkey_alnum_key_background_down", "drawable", packageName);
		numberKeyBackground = resources.getIdentifier("transkey_number_key_background", "drawable", packageName);
		numberKeyBackgroundDown = resources.getIdentifier("transkey_number_key_background_down", "drawable", packageName);
	}
	
	/**
	 * Indexes into keyImagePrefixes; a full image name is the prefix followed by a number and, for
	 * pressed art, "_down".
	 */
	static int engPrefixIndex = 0;
	static int capPrefixIndex = 1;
	static int keyPrefixIndex = 2;
	static int symPrefixIndex = 3;
	static int numberKeyPrefixIndex = 4;
	static int cmdPrefixIndex = 5;
	static int numberCmdPrefixIndex = 6;
	private int keyBackground1;
	private int keyBackground2;
	private int keyBackgroundDown;
	private int numberKeyBackground;
	private int numberKeyBackgroundDown;
	
	/**
	 * Ten entries: the table length sets how many character keys buildKeys creates, and dummy
	 * spaces are added on top.
	 */
	public static int[] STRING_TABLE4 = {
		0x89, 0x19, 0x99, 0x29, 0xA9, 0x39, 
		0xB9, 0x49, 0xC9, 0x09
	};
	/**
	 * 37 entries; the first ten are shared with the upper-case and abcd tables.
	 */
	public static int[] STRING_TABLE5 = {
		0x89, 0x19, 0x99, 0x29, 
		0xA9, 0x39, 0xB9, 0x49, 
		0xC9, 0x09, 0x8B, 0xBB, 
		0xA3, 0x1B, 0x2B, 0xCB, 
		0xAB, 0xC3, 0xF3, 0x0B, 
		0x83, 0x9B, 0x23, 0x33, 
		0xB3, 0x43, 0x53, 0xD3, 
		0x63, 0x5B, 0x4B, 0x93, 
		0x3B, 0x13, 0x73, 0xE3, 
		0x01
	};
	public static int[] STRING_TABLE6 = {
		0x89, 0x19, 0x99, 0x29, 
		0xA9, 0x39, 0xB9, 0x49, 
		0xC9, 0x09, 0x8A, 0xBA, 
		0xA2, 0x1A, 0x2A, 0xCA, 
		0xAA, 0xC2, 0xF2, 0x0A, 
		0x82, 0x9A, 0x22, 0x32, 
		0xB2, 0x42, 0x52, 0xD2, 
		0x62, 0x5A, 0x4A, 0x92, 
		0x3A, 0x12, 0x72, 0xE2, 
		0x01
	};
	public static int[] STRING_TABLE7 = {
		0x89, 0x19, 0x99, 0x29, 
		0xA9, 0x39, 0xB9, 0x49, 
		0xC9, 0x09, 0x83, 0x13, 
		0x93, 0x23, 0xA3, 0x33, 
		0xB3, 0x43, 0xC3, 0x53, 
		0xD3, 0x63, 0xE3, 0x73, 
		0xF3, 0x0B, 0x8B, 0x1B, 
		0x9B, 0x2B, 0xAB, 0x3B, 
		0xBB, 0x4B, 0xCB, 0x5B, 
		0x01
	};
	public static int[] STRING_TABLE8 = {
		0x89, 0x19, 0x99, 0x29, 
		0xA9, 0x39, 0xB9, 0x49, 
		0xC9, 0x09, 0x82, 0x12, 
		0x92, 0x22, 0xA2, 0x32, 
		0xB2, 0x42, 0xC2, 0x52, 
		0xD2, 0x62, 0xE2, 0x72, 
		0xF2, 0x0A, 0x8A, 0x1A, 
		0x9A, 0x2A, 0xAA, 0x3A, 
		0xBA, 0x4A, 0xCA, 0x5A, 
		0x01
	};
	/**
	 * 32 entries, with no dummy count of its own beyond the random spaces and the five trailing
	 * ones.
	 */
	public static int[] STRING_TABLE9 = {
		0x81, 0x02, 0x91, 0x21, 
		0xA1, 0x7A, 0x31, 0x51,
		0x41, 0xc1, 0x03, 0xE1, 
		0xE9, 0x6A, 0xDA, 0xEA, 
		0xD9, 0xb1, 0x61, 0x71, 
		0xf1, 0x7b, 0xFA, 0xD1,
		0x6b, 0xDB, 0xeb, 0x59, 
		0x11, 0x69, 0x79, 0xf9
	};

	/**
	 * keypad들의 rowlayout_id
	 */
	static final String[] rowIdNames = {
		"transKeypad_row1", "transKeypad_row2", "transKeypad_row3", "transKeypad_row4", "transKeypad_row5"
	};

	/**
	 * Command codes are negative so setKeyDrawable and onClick consumers can tell them apart from
	 * character keys, whose codes count up from 0.
	 */
	public static final int KEY_CODE_LAYOUT_CHANGE = -1;
	public static final int KEY_CODE_SYMBOL_CHANGE = -2;
	public static final int KEY_CODE_SYMBOL_CHANGE_ALPHA = -3;
	public static final int KEY_CODE_SPACE = -4;
	public static final int KEY_CODE_ENTER = -5;
	public static final int KEY_CODE_SHIFT = -6;
	public static final int KEY_CODE_SHIFT_ON = -7;
	public static final int KEY_CODE_DELETE = -8;
	public static final int KEY_CODE_DUMMY = -9; // 키 없음

	public final static int mTK_ERROR_NONE = 0x00000001;				
	public final static int mTK_ERROR = 0x00000000;
	
	public static final int KEY_CODE_CLOSE_2COLUM = -10;  // Keypad 닫기
			
	public final static int mTK_TYPE_TEXT_IMAGE = 0x00000000;
	public final static int mTK_TYPE_TEXT_PASSWORD = 0x00000001;
	public final static int mTK_TYPE_TEXT_PASSWORD_EX = 0x00000002;
	public final static int mTK_TYPE_TEXT_PASSWORD_IMAGE = 0x00000003;

	public final static int mTK_TYPE_CRYPT_LOCAL = 0x00000000;
	public final static int mTK_TYPE_CRYPT_SERVER = 0x00000001;
	public final static int mTK_TYPE_UNIQUEID_NOTUSE = 0x00000000;
	public final static int mTK_TYPE_UNIQUEID_USE = 0x00000001;

	public final static String DEFAULT_CIPHER_ALGORITHM = "SEED";
	
    //공통 파라미터명
	public final static String mTK_PARAM_CIPHER_DATA = "mTK_cipherData";
	public final static String mTK_PARAM_CIPHER_DATA_EX = "mTK_cipherDataEx";
	public final static String mTK_PARAM_DATA_LENGTH = "mTK_dataLength";          //입력한 문자 개수
	public final static String mTK_PARAM_CRYPT_TYPE = "mTK_cryptType";           //암호화 타입
	public final static String mTK_PARAM_SECURE_DATA = "mTK_secureData";         //암호화 문자 데이터
	public final static String mTK_PARAM_SECURE_KEY = "mTK_secureKey";           //암호화에 사용한 키
	public final static String mTK_PARAM_ERROR = "mTK_error";                    //결과 에러 코드
	public final static String mTK_PARAM_ERROR_MESSAGE = "mTK_errorMessage";     //결과 에러 메시지
	public final static String mTK_PARAM_INPUT_TYPE = "mTK_inputType";           //입력 타입
	public final static String mTK_PARAM_KEYPAD_TYPE = "mTK_keypadType";         //키패드 타입
	public final static String mTK_PARAM_CRYPT_ALGORITHM = "mTK_cryptAlgorithm"; //암호화 알고리즘
	public final static String mTK_PARAM_DUMMY_DATA = "mTK_dummyData";           //더미 데이터
	public final static String mTK_PARAM_INPUT_MAXLENGTH = "mTK_maxLength";      //입력 최대 문자 개수
	public final static String mTK_PARAM_NAME_LABEL = "mTK_label";               //폼 필드 라벨명(이름)
	//입력 장치 정보 관련 파라미터명
	public final static String mTK_PARAM_UNIQUEID = "mTK_uniqueId";              //입력 장치 정보
	public final static String mTK_PARAM_UNIQUEID_EX = "mTK_uniqueIdEx";         //입력 장치 정보

	public final static int mTK_OLD_TYPE_ABCD_LOWER = 0;
	public final static int mTK_OLD_TYPE_ABCD_UPPER = 1;
	public final static int mTK_OLD_TYPE_SYMBOL1 = 2;
	public final static int mTK_OLD_TYPE_SYMBOL2 = 3;
	
	// {이미지 번호, 키코드}
	static final int[][] alnumKeyLayout = new
	        int[][]{
			    {0x1,    						KEY_CODE_SHIFT},
			    {0x0,    						KEY_CODE_DELETE},
			    {0x3,    						KEY_CODE_LAYOUT_CHANGE},
			    {0x2,    						KEY_CODE_SYMBOL_CHANGE},
			    {0x4,    						KEY_CODE_SPACE},
			    {0x9,    						KEY_CODE_CLOSE_2COLUM},
			    {0x5,    						KEY_CODE_ENTER},

			};
	/**
	 * Rows hold {image number, key code}. Row 3 always reads the shift and delete entries from
	 * alnumKeyLayout, then the last row resumes at index 2, so here it starts at the
	 * symbol-to-letters entry.
	 */
	static final int[][] symbolKeyLayout = new
	        int[][]{
			    {0x1,    						KEY_CODE_SHIFT},
			    {0x0,    						KEY_CODE_DELETE},
			    {0x3,    						KEY_CODE_LAYOUT_CHANGE},
			    {0x7,    						KEY_CODE_SYMBOL_CHANGE_ALPHA},
			    {0x4,    						KEY_CODE_SPACE},
			    {0x9,    						KEY_CODE_CLOSE_2COLUM},
			    {0x5,    						KEY_CODE_ENTER},

			};	
	/**
	 * The number pad adds no row-3 command keys, so index stays 0 and all three entries go to the
	 * last row.
	 */
	static final int[][] numberKeyLayout = new
	        int[][]{                                                      
			    {0x0,    						KEY_CODE_DELETE},
			    {0x9,    					    KEY_CODE_CLOSE_2COLUM},
			    {0x5,    						KEY_CODE_ENTER},

			};		

	// For keeping the positions (x coordinate only) of the keyboard's keys.
	Map<Integer, Integer> keyPositionMap;

	// 인코딩된 키 문자열(공백은 더미 키)
	StringBuffer keyChars;

	/**
	 * Called only for character keys. It assumes every character key has the size of the first
	 * measured image, and it stores a rectangle computed from margins rather than read from the
	 * laid-out view.
	 */
	public void KeyInfoAddList(Key key, int keycode, String strKeyImage, int row, int column) {
		if (key_width == 0 || key_height == 0) {
			Rect key_rect = getImageSize(strKeyImage);
			key_width = key_rect.right - key_rect.left;
			key_height = key_rect.bottom - key_rect.top;
			key_width = Math.round(key_width*scaleRate);
			key_height = Math.round(key_height*scaleRate);
		}
		/*
		 * 3라인은 1번 뛰어서
		 */
		if(row==3) {
			column += 1;
			if(firstKeyWidth>( 1.5f*key_width)) {
				column += 1;
			}
		}
		//키의 좌표를 계산한다.
		int left;
		// left = column × (key width + gap) + LEFT_MARGIN. For example, a key 40 wide in column 2
		// with gap 4 and margin 10 gives 98.
		if(keyPadType == mTK_TYPE_KEYPAD_NUMBER)
			left = key_width * column + LEFT_MARGIN + NUMKEYGAP_X*column;
		else 
			left = key_width * column + LEFT_MARGIN + KEYGAP*column;
		
		// 세로 모드에서는 줄마다 portraitPadding을 더한다.
		int top = TOPMARGIN_BASE + VERTICAL_MARGIN + key_height * row + VERTICAL_MARGIN*row;
		if(deviceProp.IsPortrait())
			top += portraitPadding * (row+1);
		
		// line3Padding applies only to rows above 3 in portrait; buildKeys only passes rows 0 to 3
		// here.
		key.setInfo(keycode, left,
				(deviceProp.IsPortrait() && row>3)? (top+line3Padding):top, key_width, key_height, row, column);
		//맵에 저장.
		keyInfoMap.put(new Integer(keycode), key);
	}
	/**
	 * Linear scan in HashMap order with inclusive edges; it returns null for gaps, dummies and
	 * command keys, since those are never stored.
	 */
	public Key GetCurrentKeyInfo(int iPointX, int iPointY) {
		//iPos 좌표가 속해있는 KeyInfo 정보를 리턴한다.
		Iterator<Map.Entry<Integer, Object>> it = keyInfoMap.entrySet().iterator(); 
		while(it.hasNext()) {
			Map.Entry<Integer, Object> mp = it.next();
			Key key = (Key) mp.getValue();
			if(iPointX >= key.left && iPointX <= key.right && iPointY >= key.top && iPointY <= key.bottom) {
				if(Global.debug)
					Log.i("TransKey", "iLineIndex = "+key.lineIndex+" iColumIndex = " +key.columnIndex);
				if(Global.debug)
					Log.i("TransKey", "iLeft = "+key.left+" iTop = "+key.top+" iRight = "+key.right+" iBottom = "+key.bottom);
				return key;
			}
		}

		return null;
	}
	
	/**
	 * Repeats buildKeys' device check and only shows a notice; it relies on deviceProp and the
	 * sizes set by computeLayout.
	 */
	public void SetCompleteButton(boolean enable) {
		if((deviceProp.osMajorVersion == 3) && (galaxyTabSupport == 0 || galaxyTabSupport == 1)) {
			Toast.makeText(context, "지원하지 않는 단말기입니다.", Toast.LENGTH_LONG).show();
			return;
		}
		 if((m_width == 1024 && m_height == 600) 
			|| (m_width == 600 && m_height == 1024) 
			|| (m_width == 800 && m_height == 600)
			|| (m_width == 600 && m_height == 800)
		   ) 
		 {
			if(galaxyTabSupport == 0) {
				Toast.makeText(context, "지원하지 않는 단말기입니다.", Toast.LENGTH_LONG).show();
			}			
		}
	}

	/**
	 * Draws an opaque rounded rectangle, then paints the bitmap with SRC_IN, so only pixels inside
	 * the rectangle survive and the corners stay transparent; the gray colour only matters for its
	 * full alpha.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The source bitmap is recycled once copied into the rounded output, which is a separate
	 * bitmap, so the returned drawable is unaffected.
	 */
	public static Drawable getRoundedDrawable(Resources res, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
		Bitmap rounded = getRoundedCornerBitmap(bitmap, 12.0F);
		BitmapDrawable drawable = new BitmapDrawable(res, rounded);
		bitmap.recycle();
		return drawable;
	}

    /**
     * Must run before any key is built; it creates deviceProp and fills scaleRate, KEYGAP, the
     * margins and keyPositionMap, which all later sizing reads.
     */
    protected int computeLayout() {

        //device반환용 객체
        deviceProp = new DeviceProperty();
        deviceProp.DetectResolution(context);
        deviceProp.getDeviceDescription();
        m_height = deviceProp.getHeight();
        m_width = deviceProp.getWidth();
        deviceProp.getDensity();
        this.m_scale = deviceProp.getScale();
        int leftPadding;

		if(configuredPadding<0) {
			leftPadding = 4;
		} else {
			leftPadding = configuredPadding;
		}


		// Eleven columns for the letter and symbol pads and four for the number pad; this sets how
		// many keys plus gaps must fit the width.
		int kNumCol = 11;
		if(keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
			kNumCol = 4;
		}

		int baseKeyGap = 12;
		// Resolution codes below 9, or any scale of 2 or more, take the small gaps; otherwise the
		// value stays 12 except in the two overrides below.
		if(deviceProp.resolution < 9
				|| ! (m_scale < 2) ) {
			if(keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
				//숫자패드형일경우.
				if(deviceProp.portrait) {
					baseKeyGap = 7;
				} else {
					baseKeyGap = 4;
				}
			} else {
				if(deviceProp.portrait) {
					baseKeyGap = 3;
				} else /*landscape*/{
					baseKeyGap = 4;
				}
			}
		} else {
			//패드류의 경우.
			if(keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
				if(!deviceProp.portrait) {
					baseKeyGap = 3;
				}
			} else {
				if(deviceProp.portrait) {
					baseKeyGap = 9;
				}
			}
		}

		// A provisional gap, used only in the scaleRate denominator; it is recomputed from
		// scaleRate two lines below.
		KEYGAP = (int) (baseKeyGap * m_scale / 1.5f);

		LEFT_MARGIN = (int) (leftPadding*m_scale);
		int size;
		// The "0" key image of the chosen family is the reference width for scaling every key.
		if (keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
			int key_num = this.resources.getIdentifier(
					keyImagePrefixes[numberKeyPrefixIndex] + "0", "drawable", packageName);
			size = this.resources.getDrawable(key_num).getIntrinsicWidth();
		} else {
			int key_num = this.resources.getIdentifier(
					keyImagePrefixes[keyPrefixIndex] + "0", "drawable", packageName);
			size = this.resources.getDrawable(key_num).getIntrinsicWidth();
		}
		
		int resWidth = m_width;
		// For these resolution codes and orientations, sizing uses a fixed width instead of the
		// measured one.
		if((deviceProp.resolution == 2 || deviceProp.resolution == 3) && deviceProp.IsLandScape())
		{
			resWidth = 320;
		}
		else if(deviceProp.resolution == 6 && deviceProp.IsLandScape())
		{
			resWidth = 800;
		}
		//galaxy tab
		else if(deviceProp.resolution == 8 && galaxyTabSupport == 1) {
			if(deviceProp.IsPortrait())
				resWidth = 480;
			else
				resWidth = 800;
		}

		float scaledWidth = resWidth - (0.0f/*start*/)
				- LEFT_MARGIN * 2;

		// Example: width 720, scale 2, padding 4 gives LEFT_MARGIN 8 and a usable width of 704.
		// With a 60-wide image and base gap 3, KEYGAP is 4, so scaleRate = 704 / (660+40) ≈ 1.006.
		this.scaleRate =  (scaledWidth/(size*kNumCol+KEYGAP*(kNumCol-1)) );
		// Continuing that example, (int)(3 × 1.006 × 2 / 1.5) stays 4, so the gap grows only when
		// scaleRate pushes it past the next integer.
		KEYGAP = (int) (baseKeyGap * scaleRate * m_scale / 1.5f);


		if (deviceProp.resolution >= 5 &&
				deviceProp.IsPortrait())
		{
			VERTICAL_MARGIN = (int) (KEYGAP * 2);
		} else {
			VERTICAL_MARGIN = (int) (KEYGAP);
		}
		ALPHAKEYGAP = NUMKEYGAP_X = KEYGAP;

        // Recentres the row in the real width: (720 - (60×11 + 4×10)) / 2 = 10, with integer
        // truncation.
        LEFT_MARGIN =
				(int) ((m_width - (
						Math.round(scaleRate * size) * kNumCol
								+ KEYGAP * (kNumCol-1)
						))/2);

		int keyW = Math.round(size * scaleRate);

		//init map
		keyPositionMap = new HashMap<Integer, Integer>();
		// The key expression ++i runs before the value, so column i stores keyW×i + KEYGAP×(i-1).
		// With keyW 60 and gap 4 that gives 1→60 and 2→124.
		for(int i = 0; i<kNumCol;) {
			//i번째 열의 오른쪽 끝 위치
			keyPositionMap.put(++i, Math.round(KEYGAP*(i-1)+keyW*i));

		}
		return m_width;

	}

	/**
	 * Lays out rows 0 to 3 from keyChars, with shift and delete around row 3 on non-number pads,
	 * then fills row 4 with the remaining command keys.
	 */
	protected void buildKeys() {
		int keylayoutArray[][];
		int columnCount;
		int keyArrayLength = 0;
		
		computeLayout();
		// Returning here leaves the inflated layout with no keys.
		if((deviceProp.osMajorVersion == 3)
			&& ( galaxyTabSupport == 0 || galaxyTabSupport == 1 ) ) {
			Toast.makeText(context, "지원하지 않는 단말기입니다.", Toast.LENGTH_LONG).show();
			return;
		}
		//갤럭시탭의 경우
		 if((m_width == 1024 && m_height == 600) 
			|| (m_width == 600 && m_height == 1024) 
			|| (m_width == 800 && m_height == 600)
			|| (m_width == 600 && m_height == 800)
		   ) 
		 {
			if(galaxyTabSupport == 0) {				
				Toast.makeText(context, "지원하지 않는 단말기입니다.", Toast.LENGTH_LONG).show();
				return;
			}			
		}
		 		
		// For the number pad, three rows of four slots are built and the fourth row is skipped.
		boolean isColumnThree = false;
		if(keyPadType == mTK_TYPE_KEYPAD_NUMBER) {
			keylayoutArray = numberKeyLayout;
			resources.getIdentifier(numberDummyName, "drawable", packageName);
			columnCount = 4;
			isColumnThree = true;
		} else {
			//qwerty
			if(keyPadType == mTK_TYPE_KEYPAD_SYMBOL) {			
				keylayoutArray = symbolKeyLayout;				
			} else {				
				keylayoutArray = alnumKeyLayout;							
			}			
			resources.getIdentifier(alnumDummyName, "drawable", packageName);
			columnCount = 11;
		}
		// The table length caps how many character keys are created; spaces do not count toward
		// it.
		switch(keyPadType){
		case mTK_TYPE_KEYPAD_NUMBER:
			keyArrayLength = STRING_TABLE4.length;									
			break;
		case mTK_TYPE_KEYPAD_QWERTY_LOWER:
			keyArrayLength = STRING_TABLE5.length;
			break;
		case mTK_TYPE_KEYPAD_QWERTY_UPPER:
			keyArrayLength = STRING_TABLE6.length;
			break;
		case mTK_TYPE_KEYPAD_ABCD_LOWER:
			keyArrayLength = STRING_TABLE7.length;
			break;
		case mTK_TYPE_KEYPAD_ABCD_UPPER:
			keyArrayLength = STRING_TABLE8.length;
			break;
		case mTK_TYPE_KEYPAD_SYMBOL:
			keyArrayLength = STRING_TABLE9.length;
			break;
		}
        
        getKeyBackground();
				
		Key key = null;
		Rect normalDrawable;
		String tmpStr = null;
        // key_string_off walks keyChars one slot at a time. normalKeyCount counts character keys
        // only and becomes both the Key code and the image number.
        int key_string_off = 0;
        int normalKeyCount = 0;
		// 3라인에 추가된 명령키 수, 마지막 줄은 이 위치부터 만든다.
		int index = 0;
        
        int rowIndex;
		
		for (rowIndex = 0; rowIndex < 4; rowIndex++)
        {
			//숫자 키패드는 3번째 행을 만들지 않는다.
			if(isColumnThree && rowIndex == 3)
				break;
			
            int rid = resources.getIdentifier (rowIdNames[rowIndex], "id", packageName);
            LinearLayout layout = (LinearLayout) this.findViewById ( rid );
            for (int keyCommandIndex = 0; keyCommandIndex < columnCount; keyCommandIndex++)
            {
            	// Fresh parameter objects are made per slot because each key keeps the instance it
            	// is given. kg_params is for command keys and key_params for character and dummy
            	// keys.
            	LinearLayout.LayoutParams kg_params = new LinearLayout.LayoutParams(
                 		LinearLayout.LayoutParams.WRAP_CONTENT,
                 		LinearLayout.LayoutParams.WRAP_CONTENT);
            	LinearLayout.LayoutParams key_params = new LinearLayout.LayoutParams(
                 		LinearLayout.LayoutParams.WRAP_CONTENT,
                 		LinearLayout.LayoutParams.WRAP_CONTENT); 
            	//common top margin
            	if(deviceProp.IsPortrait())
            		key_params.topMargin = VERTICAL_MARGIN + portraitPadding;
            	else
            		key_params.topMargin = VERTICAL_MARGIN;
				key_params.bottomMargin = 0;
            	if(deviceProp.IsPortrait())
            		kg_params.topMargin = VERTICAL_MARGIN +portraitPadding;
            	else
            		kg_params.topMargin = VERTICAL_MARGIN;
            	kg_params.bottomMargin = 0;
            	
                //라인의 첫번째일경우는 주어진 여백을 더한다.
                if (keyCommandIndex == 0)
                {
            		kg_params.leftMargin = LEFT_MARGIN;
            		kg_params.rightMargin = 0;
            		// In row 3 of the letter pads, slot 0 first adds the shift key and then still
            		// takes a character, so that character only needs the key gap after the shift.
            		if(rowIndex == 3 && keyPadType != mTK_TYPE_KEYPAD_NUMBER)
            			key_params.leftMargin = KEYGAP;
            		else 
            			key_params.leftMargin = LEFT_MARGIN;
            		
            		key_params.rightMargin = 0;                		
                }
                else
                {
                	if(keyPadType == mTK_TYPE_KEYPAD_NUMBER)
                		key_params.leftMargin = NUMKEYGAP_X;
                	else
                		key_params.leftMargin = KEYGAP;
                	key_params.rightMargin = 0 ;
            		kg_params.leftMargin = ALPHAKEYGAP;
            		kg_params.rightMargin = 0;                		 
                }
                /* Craddle Line */
                if (rowIndex == 3) {
                	if(Global.debug)
						Log.d("TransKey", "KeypadViewm_width="+m_width+", m_height="+m_height+", line3Padding="+line3Padding);
					if(deviceProp.IsPortrait() && m_height != 0 && m_width != 0) {
						//값유무검사.
						if (line3Padding >= 1) {
							// The clamp to 50 is written back to the field, so every later slot
							// and row sees the clamped value.
							if (line3Padding >=50) {
	                            line3Padding = 50;
							}
							if(Global.debug)
	    						Log.d("TransKey", "KeypadViewsetPadding values line3Padding = " + line3Padding);
		                	key_params.bottomMargin = line3Padding;
		                	kg_params.bottomMargin = key_params.bottomMargin;				
						}
					}

                	//Shift key
                    if (keyCommandIndex == 0) {
                    	// Upper-case layouts use command image 6 for shift and the rest use image
                    	// 1, for example "transkey_alnum_cmd_6".
                    	if(keyPadType==mTK_TYPE_KEYPAD_QWERTY_UPPER || keyPadType==mTK_TYPE_KEYPAD_ABCD_UPPER)
                    		tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[cmdPrefixIndex])).append("6").toString();//shift on
                    	else
                    		tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[cmdPrefixIndex])).append("1").toString();
                        key = new Key(this.context, alnumKeyLayout[0][1]);
                        normalDrawable = setKeyDrawable(key, tmpStr, tmpStr+"_down");
                        key.setOnClickListener(this);
                        kg_params.width = snapToKeyPosition( Math.round (normalDrawable.right*this.scaleRate) );
                        kg_params.height = Math.round (normalDrawable.bottom*this.scaleRate);
                        key.setLayoutParams(kg_params);
                        key.setFocusable (false);
                        layout.addView (key);
                        if (m_soundEffectsOff) {
                        	key.setSoundEffectsEnabled (false);                                               
                        }
                        // Counts row-3 command keys so the last row starts after them in the
                        // layout table: after shift and delete, index is 2.
                        index++;
                        getImageSize(tmpStr);
                        firstKeyWidth = Math.round((normalDrawable.right-normalDrawable.left)*this.scaleRate);
                    }

                    /* Back Key */
                    if (keyCommandIndex == 8) {
                    	tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[cmdPrefixIndex])).append(alnumKeyLayout[1][0]).toString();
                        key = new Key(this.context, alnumKeyLayout[1][1]);
                        normalDrawable = setKeyDrawable(key, tmpStr, tmpStr+"_down");
	                    key.setOnClickListener (this);
                        kg_params.width = snapToKeyPosition( Math.round (normalDrawable.right * this.scaleRate) );
                        kg_params.height = Math.round (normalDrawable.bottom * this.scaleRate);
                        key.setLayoutParams(kg_params);
                        key.setFocusable(false);
                        layout.addView (key);
                        if (m_soundEffectsOff) {
                        	key.setSoundEffectsEnabled (false);                                               
                        }
                        index++;
                        break;
                    }

                }

                // Running out of characters ends the current row; each remaining row then stops at
                // its first slot.
                if (key_string_off >= keyChars.length())
                {                    
                    break;
                }
                char keycode = keyChars.charAt(key_string_off++);
                                
                // A space becomes a dummy key with code -9. It is never added to keyInfoMap, so
                // touches on it match no key, and it does not advance normalKeyCount.
                if ( (char)keycode == ' ')
                {
                	//dummy key
                	key = new Key(this.context, -9);
                	if(keyPadType == mTK_TYPE_KEYPAD_NUMBER)
                		tmpStr = numberDummyName;
                	else tmpStr = alnumDummyName;
                	
                	normalDrawable = setKeyDrawable(key, tmpStr, tmpStr);
                	
	    			key.setOnTouchListener(this);
	    			key_params.width = snapToKeyPosition(Math.round(normalDrawable.right*this.scaleRate));
                    key_params.height = Math.round (normalDrawable.bottom*this.scaleRate);
                    key.setLayoutParams(key_params); 
	    			layout.addView(key);	
                    continue;
                }
                // Stops once every table entry has a key; any characters left over are not shown.
                if (keyArrayLength <= normalKeyCount)
                {	                	
                    break;
                }
                else
                {                 
					// The image family follows the class of the decoded character: 'a' gives eng_0
					// and 'B' gives cap_1. Digits and other characters are numbered by their
					// position, so on a letter pad the 26th key gets sym_14 (25-11).
					char ch = (char)TransKeyCipher.DEC_WORD(keycode);
					if(Character.isLowerCase(ch)) {
						int charIndex = ch-97;
						tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[engPrefixIndex])).append(charIndex).toString();
					} else if (Character.isUpperCase(ch)) {
						int charIndex = ch-65;
						tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[capPrefixIndex])).append(charIndex).toString();
					} else if (Character.isDigit(ch)) {
						if(keyPadType == mTK_TYPE_KEYPAD_NUMBER)
							tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[numberKeyPrefixIndex])).append(normalKeyCount).toString();
						else
							tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[keyPrefixIndex])).append(normalKeyCount).toString();
					} else if (Character.isSpace(ch)) {
						
					} else {
						if(normalKeyCount >= 10 && normalKeyCount < 21) {
							tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[keyPrefixIndex])).append(normalKeyCount).toString();
						} else {
							if(normalKeyCount>=21)
								tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[symPrefixIndex])).append(normalKeyCount - 11).toString();	
							else 
								tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[symPrefixIndex])).append(normalKeyCount).toString();
						}
													
					}
                    // The non-negative code makes setKeyDrawable use the character-key
                    // backgrounds, with the tenth key onward on background2.
                    key = new Key(this.context, normalKeyCount);
                    key.setClickable(true);
                    normalDrawable = setKeyDrawable(key, tmpStr, tmpStr+"_down");
                	// In inputMode 0, the touch listener returns false and the key is resolved by
                	// coordinates in onInterceptTouchEvent; otherwise the click goes through
                	// onClick.
                	if(this.inputMode==0)
                		key.setOnTouchListener(this);
                	else
                		key.setOnClickListener(this);	                	
                    key_params.width = snapToKeyPosition( Math.round (normalDrawable.right*this.scaleRate) );
                    key_params.height = Math.round (normalDrawable.bottom*this.scaleRate);
                    key.setLayoutParams(key_params);
                    key.setFocusable (false);                    
                    layout.addView(key);
                    // Key 에 left, top, width, height 저장
                    KeyInfoAddList(key, ch, tmpStr, rowIndex, keyCommandIndex);                                            
                    normalKeyCount++;	                    
                }                

            }
        }

        //마지막 줄의 명령키
        int rid = resources.getIdentifier ( rowIdNames[4], "id", packageName );
        LinearLayout layout = (LinearLayout) findViewById ( rid );
        int preBtn = 0;
        // Starts past any command keys already placed in row 3, so shift and delete are not
        // repeated.
        for(; index < keylayoutArray.length; index++)
        {
            int op = deviceProp.resolution;
            // Skipping the close entry advances index to the entry after it, which works because
            // close is never the last entry; on the number pad with a code below 8, only delete
            // and enter are shown.
            if (op < 8) {
                if(keylayoutArray[index][1]==KEY_CODE_CLOSE_2COLUM){
                	index++;
                }
            	
            } else if (op == 8) {
            	if(galaxyTabSupport == 1 && keylayoutArray[index][1]==KEY_CODE_CLOSE_2COLUM){
                	index++;
                }  
            }
            
            LinearLayout.LayoutParams kg_params = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.WRAP_CONTENT,
            		LinearLayout.LayoutParams.WRAP_CONTENT );
            kg_params.bottomMargin = kg_params.topMargin = VERTICAL_MARGIN;
            // Only the first button in the last row takes LEFT_MARGIN; the rest are separated by
            // the gap.
            if(preBtn==0) {
                //가장 처음의 leftPadding은 따로 가진다.
            	kg_params.leftMargin = LEFT_MARGIN;
            } else if(keyPadType==mTK_TYPE_KEYPAD_NUMBER) {
            	kg_params.leftMargin = NUMKEYGAP_X;
            } else {
            	kg_params.leftMargin = ALPHAKEYGAP;
            }
        	kg_params.rightMargin = 0 ;
            ++preBtn;
            if ( keylayoutArray[index][0] == 11 && extraKeyCount>0 )
            {
                keylayoutArray[index][0] = 12;
            	
            }
            if(keyPadType==mTK_TYPE_KEYPAD_NUMBER) {
                // On resolution codes of 8 or more, the number delete key uses the "_small" image,
                // for example "transkey_number_cmd_0_small". The exception is code 8 with
                // galaxyTabSupport 1, which keeps the full image.
                if( keylayoutArray[index][1] == KEY_CODE_DELETE && deviceProp.resolution >= 8) {
                	if(deviceProp.resolution == 8 && galaxyTabSupport == 1) {
                		tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[numberCmdPrefixIndex])).append(keylayoutArray[index][0]).toString();
                	} else {
                		tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[numberCmdPrefixIndex])).append(keylayoutArray[index][0]).append("_small").toString();
                	}
            	} else {
            		tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[numberCmdPrefixIndex])).append(keylayoutArray[index][0]).toString();
            	}
            }
            else {
            	// The same "_small" rule applies to the space key on the letter and symbol pads.
            	if( keylayoutArray[index][1] == KEY_CODE_SPACE	&& deviceProp.resolution >= 8 ) {
            		if( deviceProp.resolution == 8 && galaxyTabSupport == 1 ) {
            			tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[cmdPrefixIndex])).append(keylayoutArray[index][0]).toString();
            		} else {
	            		tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[cmdPrefixIndex])).append(keylayoutArray[index][0]).append("_small").toString();
            		}
	            } else {
	            	tmpStr = new StringBuilder(String.valueOf(keyImagePrefixes[cmdPrefixIndex])).append(keylayoutArray[index][0]).toString();
	            }	                
            }
            
            key = new Key( context, keylayoutArray[index][1] );
            normalDrawable = setKeyDrawable(key, tmpStr, tmpStr+"_down");

            key.setOnClickListener(this);
            kg_params.width = snapToKeyPosition( Math.round (normalDrawable.right * this.scaleRate) );
            kg_params.height = Math.round (normalDrawable.bottom * this.scaleRate);
            key.setLayoutParams(kg_params);
            key.setFocusable (false);
                		
            layout.addView (key);
        	// Delete is made long-clickable here; no long-click listener is attached in this
        	// class.
        	if(keylayoutArray[index][1] == KEY_CODE_DELETE) {
        		key.setLongClickable(true);
        	}
            if (m_soundEffectsOff)
            {
                key.setSoundEffectsEnabled (false);
            }
            
        }        
	}

	/**
	 * Casts every child of the last row to Key, so that row must hold only Key views; it returns
	 * null on the number pad, which has no space key.
	 */
	protected Key getSpaceKey() {
        int rid = resources.getIdentifier ( rowIdNames[4], "id", packageName );
        LinearLayout layout = (LinearLayout) findViewById ( rid );
        //공백
        int childCount = layout.getChildCount();
        Key tr_key = null;
        for (int i = 0; i < childCount; i++) {
			Key child = (Key)layout.getChildAt(i);
			if( child.code==KEY_CODE_SPACE ) {
				tr_key = child;
				break;
			}
		}
		return tr_key;
	}
    
    /**
     * Returns null when the name does not resolve, and otherwise returns the intrinsic, unscaled
     * image size.
     */
    public Rect getImageSize(String strKeyImage) {
    	int res_id = this.resources.getIdentifier(strKeyImage, "drawable",
                this.getContext().getPackageName());
        if (res_id == 0) {
            return null;
        }

        Drawable d = this.resources.getDrawable(res_id);
        if (d == null) {
            return null;
        }
        Rect rect = new Rect();

        rect.left = 0;
        rect.right = (int) d.getIntrinsicWidth();
        rect.top = 0;
        rect.bottom = (int) d.getIntrinsicHeight();

        return rect;
    }

	public int getKeypadType() {
		return keyPadType;
	}
	
	/**
	 * Forwards only Key views, and only once a listener is set: command keys in every mode, and
	 * character keys in inputMode 1.
	 */
	@Override
	public void onClick(View view) {

		if (actionListener!=null) {

			if (view instanceof Key) {
				Key key = (Key)view;
				actionListener.onKey(key);
			}
		}	
		Global.memoryStatusPrint();
	}

	/**
	 * Returning false leaves the event to the key's normal handling, such as pressed state and
	 * clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}	
	
	public float getScaleRate() {
		return this.scaleRate;
	}

	/**
	 * Outside inputMode 1, hit-tests each DOWN, MOVE and UP against keyInfoMap and drives the
	 * popup and key events itself. It always returns the superclass result, so the event is not
	 * taken from the children. actionListener must be set before touches arrive, since this path
	 * calls it without a null check.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//Key(가상키보드만 동작.)
		if(this.inputMode==1)
			return super.onInterceptTouchEvent(ev);
		
		switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
		 	iTouchX = (int)ev.getX();
		 	iTouchY = (int)ev.getY();
		 	
			// A popup is requested only when the character under the finger changes. Leaving all
			// keys clears the state and asks for a null popup, which hides it.
			Key key = GetCurrentKeyInfo(iTouchX, iTouchY);
			if(key!=null) {
				this.curKeyCode = key.charCode;
				if(prevKeyCode != curKeyCode) {
					prevKeyCode = curKeyCode;
					
					int[] location = new int[2];
					key.getLocationInWindow(location);
					key.setBallonPos(location[0], location[1]);
					actionListener.onDrawPopup(key);
					Global.memoryStatusPrint();
				}
			} else {
				prevKeyCode = 0;
				curKeyCode = 0;
				actionListener.onDrawPopup(null);
			}
			break;
		// Lifting the finger over a character key fires onKey for it; the stored key codes are
		// reset either way.
		case MotionEvent.ACTION_UP:
		 	iTouchX = (int)ev.getX();
		 	iTouchY = (int)ev.getY();
			key = GetCurrentKeyInfo(iTouchX, iTouchY);
			if(key!=null) {
				actionListener.onKey(key);
				}
			prevKeyCode = 0;
			curKeyCode = 0;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Must be set before any touch reaches onInterceptTouchEvent in inputMode 0, which calls this
	 * listener without a null check.
	 */
	public void setKeypadActionListener(IKeypadActionListener listener) {
		actionListener = listener;
	}

}
