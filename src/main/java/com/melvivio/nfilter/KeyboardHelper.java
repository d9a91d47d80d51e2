/*
 * Drives an on-screen secure keypad: it finds the host container and control buttons, sizes 36 key
 * buttons with randomly placed extra margin, switches between key sets, and records each key press
 * as encrypted bytes and padded records before reporting to registered listeners. isSupported sets
 * a session up, and only after startKeyboard succeeds; it then builds the key permutation,
 * container, sizes, control bar and buttons in that order, and only then calls applyKeyState.
 * Presses flow from onKeyPress into cipherBuffer and entryBuffer at bufferIndex, and from there to
 * notifyListeners. onReady removes the last entry and onCancel replaces the buffers. keyState and
 * layoutId are read by the tag, image and tooltip code, so applyKeyState must have set them before
 * key tags are read. release wipes the buffers and drops the button array, so no input method may
 * run after it.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.command.view.NFilterToolTipView;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

import java.util.Arrays;

/**
 * Keypad renderer built on RendererBase; it uses the base class's settings, keyboard, container
 * lookup and listener list, and keeps the typed entries in its own fixed-size buffers.
 */
public class KeyboardHelper extends RendererBase
{
	private ImageButton			toggleButton;
	private ImageButton			spaceButton;
	private ImageButton			okButton;
	private ImageButton			cancelButton;
	private GestureDetector		gestureDetector;
	private ImageButton			infoButton;
	private PopupWindow			popupWindow;
	private ImageButton			deleteButton;
	/**
	 * Second popup, shown when showPopup is called with details true; dismissPopups closes it
	 * together with popupWindow.
	 */
	private PopupWindow			secondaryPopup;
	/**
	 * Copied from the origin flag in applyKeyState; when it and keepLast are both true,
	 * fillButtons clears the typed entries after the keys are set up.
	 */
	private boolean				clearOnFinish			= false;

	// 현재 자판 상태 (소문자, 대문자, 특수문자)
	private long				keyState				= -4249568308525616876L;
	/**
	 * Replaced from config in each constructor; bindButtons compares it with this same literal to
	 * pick the toggle image and to hide the cancel button.
	 */
	private long				lockState				= 4634733121445232331L;
	/**
	 * Layout code written into every key tag and read by getCodeOffset; 1001 is 0x3E9, the value
	 * applyKeyState sets for the lowerKeys layout.
	 */
	private int					layoutId				= 1001;

	// 소프트키패드 버튼 배열
	private final String[][]	lowerKeys;
	/**
	 * All four key tables have rows of 10, 10, 9 and 7 entries, 36 keys in all, which matches the
	 * size of the buttons array.
	 */
	private final String[][]	upperKeys;
	private final String[][]	shiftKeys;
	private final String[][]	symbolKeys;

	/**
	 * Key height, cell width and half-cell spacing, taken from the ScreenGrid in isSupported and
	 * layoutControls; layoutButton and bindButtons read them.
	 */
	private int					buttonHeight			= 0;
	private int					unitWidth				= 0;
	private int					spacingXunit			= 0;
	/**
	 * Replaced by config.getMaxLength() in each constructor; cipherBuffer, entryBuffer and
	 * charBuffer are all this long, so it caps how many keys can be typed.
	 */
	private int					bufferSize				= 64;
	private String				encodedPrefix;
	private String				encodedSuffix;
	private boolean				touchHandled			= false;
	/**
	 * One encrypted byte per typed key, at indexes 0..bufferIndex; notifyListeners copies this
	 * prefix to build its output.
	 */
	private byte[]				cipherBuffer			= null;
	/**
	 * One padded record per typed key, used only when direct encryption is off; the records are
	 * joined into the settings' dummy bytes.
	 */
	private String[]			entryBuffer				= null;
	private char[]				charBuffer				= null;
	/**
	 * Index of the last typed entry; -1 means nothing is typed, so the entry count is always
	 * bufferIndex + 1.
	 */
	private int					bufferIndex				= -1;
	private boolean				plainLogEnabled			= false;
	/**
	 * Set in onReady when the settings' delete mode is not 0 and cleared by the next key press;
	 * notifyListeners passes it on through setDeleting.
	 */
	private boolean				deleting				= false;
	private ImageButton			shiftButton				= null;
	private String				tagValue				= "";
	private boolean				useAlternateLayout		= false;
	private boolean				aesEnabled				= false;
	private boolean				dummyEnabled			= false;
	private boolean				legacySdk				= false;
	/**
	 * Taken from filter.orientation; layoutButton handles only the values 1 and 2, and
	 * setButtonLayoutSize skips mode 1 phones that have no key height override.
	 */
	private int					layoutMode				= -1;
	/**
	 * Key order from getKeyOrder, renewed in onSettingsChanged and isSupported; tagToChar maps a
	 * key's code to its position in this array.
	 */
	private int[]				keyPermutation			= null;
	private boolean				talkbackSpeaker			= false;
	private boolean				keepLast				= true;
	private String				doneLabel				= null;
	private String				headsetDescription		= null;
	private ViewGroup			container3				= null;
	private NFilterToolTipView	toolTipView				= null;
	/**
	 * Flag that lets layoutButton log a button's original right margin once per helper.
	 */
	private boolean				luma					= false;
	private int					touchedIndex			= -1;
	private GestureDetector.OnGestureListener		gestureListener		= new KeyGestureListener(this);
	private GestureDetector.OnDoubleTapListener	doubleTapListener	= new GestureTapListener(this);

	/**
	 * Builds the key tables, sizes every entry buffer from config.getMaxLength(), and copies the
	 * config flags; a max length of 0 gives empty buffers, so isBufferNotFull lets the first key
	 * press through and it then fails on index 0.
	 */
	public KeyboardHelper(Context context, ConfigBuilder config)
	{
		super(context, config);
		lowerKeys = new String[][] {
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("")
			},
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("")
			},
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("")
			},
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode("")
			}
		};
		upperKeys = new String[][] {
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("")
			},
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("")
			},
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("")
			},
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode("")
			}
		};
		shiftKeys = new String[][] {
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("")
			},
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("")
			},
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("")
			},
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode("")
			}
		};
		symbolKeys = new String[][] {
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("")
			},
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("")
			},
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("")
			},
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode("")
			}
		};
		String[] keyLabels = { StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("") };
		// Both encoded strings are Base64 of decoded text. encodedPrefix is set again below
		// depending on aesEnabled, so this first value is always overwritten.
		encodedPrefix = NFilterUtils.base64Encode(StringCipher.decode("").getBytes());
		encodedSuffix = NFilterUtils.base64Encode(AltStringCipher.decode("").getBytes());
		buttons = new ImageButton[36];
		bufferSize = config.getMaxLength();
		plainLogEnabled = config.isPlainDataEnabled();
		lockState = config.getLockState();
		useAlternateLayout = config.isAlternateLayout();
		cipherBuffer = new byte[bufferSize];
		entryBuffer = new String[bufferSize];
		charBuffer = new char[bufferSize];
		aesEnabled = config.isAesEnabled();
		// API level 11 splits legacySdk; with it set, tooltip mode takes the initToolTipContainer
		// path, showPopup hides the tooltip instead of dismissing popups, and each key press
		// redraws the tooltip view.
		if (Build.VERSION.SDK_INT < 11)
		{
			legacySdk = true;
		}
		encodedPrefix = aesEnabled ? NFilterUtils.base64Encode(StringCipher.decode("").getBytes())
				: NFilterUtils.base64Encode(AltStringCipher.decode("").getBytes());
		dummyEnabled = config.isDummyKeyEnabled();
		talkbackSpeaker = config.isTalkbackViaSpeaker();
		keepLast = config.isKeepLast();
		doneLabel = config.getDoneDescription();
		headsetDescription = config.getNoHeadsetDescription();
	}

	/**
	 * Same setup as the other constructor, but passes the host string to the base class and fills
	 * the same table shapes with the two decoders in the opposite order.
	 */
	public KeyboardHelper(Context context, String host, ConfigBuilder config)
	{
		super(context, host, config);
		lowerKeys = new String[][] {
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("")
			},
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("")
			},
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("")
			},
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode("")
			}
		};
		upperKeys = new String[][] {
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("")
			},
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("")
			},
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("")
			},
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode("")
			}
		};
		shiftKeys = new String[][] {
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("")
			},
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("")
			},
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("")
			},
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode("")
			}
		};
		symbolKeys = new String[][] {
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("")
			},
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("")
			},
			{	AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode("")
			},
			{	StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""),
				StringCipher.decode("")
			}
		};
		String[] keyLabels = { AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode(""),
				AltStringCipher.decode(""), StringCipher.decode(""), AltStringCipher.decode(""), StringCipher.decode("") };
		encodedPrefix = NFilterUtils.base64Encode(AltStringCipher.decode("").getBytes());
		encodedSuffix = NFilterUtils.base64Encode(StringCipher.decode("").getBytes());
		buttons = new ImageButton[36];
		bufferSize = config.getMaxLength();
		plainLogEnabled = config.isPlainDataEnabled();
		lockState = config.getLockState();
		useAlternateLayout = config.isAlternateLayout();
		cipherBuffer = new byte[bufferSize];
		entryBuffer = new String[bufferSize];
		charBuffer = new char[bufferSize];
		aesEnabled = config.isAesEnabled();
		if (Build.VERSION.SDK_INT < 11)
		{
			legacySdk = true;
		}
		encodedPrefix = aesEnabled ? NFilterUtils.base64Encode(AltStringCipher.decode("").getBytes())
				: NFilterUtils.base64Encode(StringCipher.decode("").getBytes());
		dummyEnabled = config.isDummyKeyEnabled();
		talkbackSpeaker = config.isTalkbackViaSpeaker();
		keepLast = config.isKeepLast();
		doneLabel = config.getDoneDescription();
		headsetDescription = config.getNoHeadsetDescription();
	}

	/**
	 * Turns a button index into the code that fillButtons writes into its tag, using the current
	 * layoutId. For example, index 5 in layout 0x3E9 gives 6. In 0x7D1, index 3 gives 66 and index
	 * 12 gives 39. In 0x7D2, index 3 gives 4. In 0xBB9, index 33 first becomes 35 - 33 = 2 and
	 * then 65, and index 20 gives 83. Any other layout id returns 0.
	 */
	private int getCodeOffset(int currentCode)
	{
		switch (layoutId)
		{
			case 0x3E9:
				currentCode++;
				break;
			case 0x7D1:
				if (currentCode < 10)
					currentCode += 63;
				else
					currentCode += 27;
				break;
			case 0xBB9:
				if (currentCode > 31)
					currentCode = 35 - currentCode;
				currentCode += 63;
				break;
			case 0x7D2:
				if (currentCode < 10)
					currentCode++;
				else
					currentCode += 27;
				break;
			default:
				return 0;
		}
		return currentCode;
	}

	// 불변키 좌, 중, 우 상태를 구분하기 위함
	private int getAnchorSide(View ctrl)
	{
		int[] pos = new int[2];
		ctrl.getLocationOnScreen(pos);
		int w = ctrl.getWidth();
		int rframe = NFilterUtils.getRealDisplaySize(context)[0];
		int pwidth = pos[0] + w;
		int hw = w / 2;
		// 우측 끝
		if (pwidth > rframe - hw)
		{
			return 2;
		}
		// 좌측 끝
		if (pos[0] < hw)
		{
			return 1;
		}
		// 중간 (팝업윈도 사이즈가 2배)
		return 0;
	}

	/**
	 * Static accessors that let code holding a KeyboardHelper read and change its private state
	 * and call its private methods. The setters return the value they stored.
	 */
	public static int getTouchedIndex(KeyboardHelper helper)
	{
		return helper.touchedIndex;
	}

	public static int setTouchedIndex(KeyboardHelper helper, int touchedIndex)
	{
		helper.touchedIndex = touchedIndex;
		return touchedIndex;
	}

	public static long getKeyState(KeyboardHelper helper)
	{
		return helper.keyState;
	}

	public static GestureDetector getGestureDetector(KeyboardHelper helper)
	{
		return helper.gestureDetector;
	}

	public static ViewGroup getContainer(KeyboardHelper helper)
	{
		return helper.container3;
	}

	public static NFilterToolTipView getToolTipView(KeyboardHelper helper)
	{
		return helper.toolTipView;
	}

	/**
	 * Chooses the background drawable name for a popup or tooltip. mode is the edge class from
	 * getAnchorSide or computeToolTipPosition (1, 2 or any other value), and type 2 selects the
	 * other name within each case.
	 */
	private String getKeySuffix(int mode, int type)
	{
		switch (mode)
		{
			case 1:
				return type == 2 ? StringCipher.decode("") : AltStringCipher.decode("");
			case 2:
				return type == 2 ? StringCipher.decode("") : AltStringCipher.decode("");
			default:
				return type == 2 ? StringCipher.decode("") : AltStringCipher.decode("");
		}
	}

	public static void accessHideToolTip(KeyboardHelper helper)
	{
		helper.hideToolTip();
	}

	public static void accessSetKeyState(KeyboardHelper helper, long keyID)
	{
		helper.setKeyState(keyID);
	}

	public static void accessApplyKeyState(KeyboardHelper helper, long keyID, boolean origin)
	{
		helper.applyKeyState(keyID, origin);
	}

	public static void accessOnKeyPress(KeyboardHelper helper, View v)
	{
		helper.onKeyPress(v);
	}

	public static void accessShowPopup(KeyboardHelper helper, View key, int iter, boolean details)
	{
		helper.showPopup(key, iter, details);
	}

	public static void accessShowToolTipAt(KeyboardHelper helper, int[] resid, int[] fakeResid)
	{
		helper.showToolTipAt(resid, fakeResid);
	}

	public static void accessSetupToolTip(KeyboardHelper helper, int[] resid, int[] position, int[] fakePosition)
	{
		helper.setupToolTip(resid, position, fakePosition);
	}

	public static boolean isLegacySdk(KeyboardHelper helper)
	{
		return helper.legacySdk;
	}

	public static boolean setTouchHandled(KeyboardHelper helper, boolean touchHandled)
	{
		helper.touchHandled = touchHandled;
		return touchHandled;
	}

	/**
	 * Asks the keyboard for count random bytes, turns them into unsigned ints (byte -1 becomes
	 * 255) and sorts them ascending, so the result holds values 0..255 in order.
	 */
	private int[] readSortedBytes(int generate, int count)
	{
		byte[] bytes = keyboard.randomPositions(generate, count);
		int[] ints = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++)
		{
			ints[i] = bytes[i] & 255;
		}
		Arrays.sort(ints);
		return ints;
	}

	private int[] computePopupPosition(View anchor)
	{
		return computeToolTipPosition(anchor, null);
	}

	public static int[] accessComputePopupPosition(KeyboardHelper helper, View anchor)
	{
		return helper.computePopupPosition(anchor);
	}

	public static int[] accessGetKeyImageInfo(KeyboardHelper helper, View v, int mode)
	{
		return helper.getKeyImageInfo(v, mode);
	}

	public static int[] accessComputeToolTipPosition(KeyboardHelper helper, View v, View v2)
	{
		return helper.computeToolTipPosition(v, v2);
	}

	/**
	 * False once the last slot is used. For example, with bufferSize 8 and bufferIndex 7, 8 == 7 +
	 * 1, so onKeyPress stops taking input.
	 */
	private boolean isBufferNotFull()
	{
		return (bufferSize != bufferIndex + 1);
	}

	public static boolean accessIsBufferNotFull(KeyboardHelper helper)
	{
		return helper.isBufferNotFull();
	}

	/**
	 * Finds the key's code in the tag (the second-to-last part when the tag has more than two
	 * parts, otherwise the last part), subtracts 1 and returns the position of that value in the
	 * permutation plus 33. For example, with code 5 and permutation[7] == 4, it returns the char
	 * 40. A value not in the permutation leaves ix at -1 and yields char 32.
	 */
	private char tagToChar(Object tag, int[] permutation)
	{
		String[] parts = ((String) tag).split(StringCipher.decode(""));
		int row = Integer.parseInt(parts.length > 2 ? parts[parts.length - 2] : parts[parts.length - 1]) - 1;
		int ix = -1;
		for (int k = 0; k < permutation.length; k++)
		{
			if (permutation[k] == row)
			{
				ix = k;
				break;
			}
		}
		return (char) (ix + 33);
	}

	/**
	 * Counts how many times target occurs in arr; layoutButton multiplies this count by
	 * spacingXunit to get a key's extra margin.
	 */
	private int countOccurrences(int[] arr, int target)
	{
		int cnt = 0;
		for (int i = 0; i < arr.length - 1; i++)
		{
			if (arr[i] == target)
				cnt++;
		}
		return cnt;
	}

	/**
	 * Builds a length-char string by reading source at the first length positions of a fresh
	 * permutation of bufferSize. This needs length ≤ bufferSize, and every picked position must
	 * fall inside source.
	 */
	private String pickPermutedChars(String source, int length)
	{
		char[] out = new char[length];
		int[] idx = NFilterUtils.getInstance().permutation(bufferSize);
		for (int i = 0; i < length; i++)
		{
			out[i] = source.charAt(idx[i]);
		}
		return new String(out);
	}

	/**
	 * Resolves the container view id from the view type or the configured layout name, logs when
	 * the id is 0, and assigns container3 from either the settings' container or findView(id),
	 * depending on whether a custom view is used.
	 */
	private void updateContainer()
	{
		int uBound;
		if (settings.getViewType().equals(AltStringCipher.decode("")))
		{
			uBound = getResourceId(StringCipher.decode(""), ResourceIds.ID);
			if (uBound == 0)
				NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode(""));
		}
		else
		{
			uBound = getResourceId(settings.getLayoutName().equals("") ? AltStringCipher.decode("") : settings.getLayoutName(),
					ResourceIds.ID);
			if (uBound == 0)
				NFilterLOG.i(StringCipher.decode(""), AltStringCipher.decode(""));
		}
		NFilterLOG.i(StringCipher.decode(""), AltStringCipher.decode("") + uBound);

		container3 = (ViewGroup) (!settings.isCustomView() ? settings.getContainer() : findView(uBound));

		// A negative top margin equal to the decor view's height moves the container up by the
		// full window height.
		if (!settings.getViewType().equals(StringCipher.decode(""))
				&& settings.isHiddenAbove())
		{
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container3.getLayoutParams();
			layoutParams.topMargin = -activity.getWindow().getDecorView().getHeight();
			container3.setLayoutParams(layoutParams);
		}

		NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode("") + checkEnabled);
		if (!settings.getViewType().equals(AltStringCipher.decode("")) && checkEnabled)
		{
			container3.setClickable(!checkEnabled);
			container3.setBackgroundColor(0x00000000);
		}
		else if (!settings.getViewType().equals(StringCipher.decode("")))
		{
			if (!checkEnabled)
			{
				container3.setClickable(!checkEnabled);
			}
		}

		// The dismiss listener on the container is attached only when checking is off and the
		// randomized flag from the base class is set.
		if (!checkEnabled)
		{
			if (randomized) container3.setOnClickListener(new DismissButtonListener(this));
		}

	}

	/**
	 * Wires one key button: its margins come from layoutButton, its click listener is a no-op one,
	 * and its touch listener carries the key's index. The talkback setters apply only when the
	 * runtime class is exactly NFilterButton, so subclasses are left out.
	 */
	private void bindKeyButton(int position, int[] marked, int column)
	{
		ImageButton button = buttons[position];
		layoutButton(button, marked, column);

		button.setSoundEffectsEnabled(!settings.isSoundDisabled());
		button.setOnClickListener(new NoopClickListener(this));
		if (buttons[position].getClass() == NFilterButton.class)
		{
			((NFilterButton) buttons[position]).setUseTalkbackViaSpeaker(talkbackSpeaker);
			((NFilterButton) buttons[position]).setNoHeadsetDescription(headsetDescription);
		}
		button.setOnTouchListener(new KeyTouchListener(this, position));
	}

	/**
	 * Key set switch that never clears typed input, because it passes origin false to
	 * applyKeyState.
	 */
	private void setKeyState(long keyID)
	{
		applyKeyState(keyID, false);
	}

	// 키패드 프레임 생성 알고리즘
	private void applyKeyState(long keyID, boolean origin)
	{
		if (keyID != -7938207085153043026L)
		{
			// In accessibility mode 2, a request for -8357371130264045198L is turned into a
			// re-apply id with the upper state forced, and the lower state is always lifted to
			// upper. In mode 1, the lower state, or a symbol-state request for that id, is pinned
			// to lowerKeys.
			if (settings.getAccessibilityMode() == 2 && keyState == -7938207085153043026L && keyID == -8357371130264045198L
					|| settings.getAccessibilityMode() == 2 && keyID == -8357371130264045198L)
			{
				keyState = -6247240307665525874L;
				keyID = -339311549335331991L;
			}
			else if (settings.getAccessibilityMode() == 2 && keyState == -4249568308525616876L)
			{
				keyState = -6247240307665525874L;
			}
			else if ((settings.getAccessibilityMode() == 1 && keyState == -7938207085153043026L && keyID == -8357371130264045198L)
					|| settings.getAccessibilityMode() == 1 && keyState == -4249568308525616876L)
			{
				keyState = -4249568308525616876L;
				keyID = -8357371130264045198L;
			}
		}

		String keysked = "";
		String[][] keys = null;
		boolean keysEnabled;
		int setup = settings.getInputType();
		if (keyID != -7938207085153043026L)
		{
			int nextLayoutId = 0x3E9;
			if (keyID == -8357371130264045198L)
			{
				if (keyState == -4249568308525616876L || keyState == -6247240307665525874L)
				{
					keyState = -4249568308525616876L;
					keys = lowerKeys;
					keysked = AltStringCipher.decode("");
					layoutId = 0x3E9;
				}
				else if (keyState == -7938207085153043026L)
				{
					keyState = -4249568308525616876L;
					keys = lowerKeys;
					keysked = StringCipher.decode("");
					layoutId = 0x3E9;
				}
				keysEnabled = true;
			}
			else if (keyID == 854218771530054135L)
			{
				keysEnabled = false;
				if (keyState == -4249568308525616876L || keyState == -6247240307665525874L)
				{
					keyState = keyState == -4249568308525616876L ? -6247240307665525874L : -4249568308525616876L;

					keys = keyState == -4249568308525616876L ? lowerKeys : useAlternateLayout ? shiftKeys : upperKeys;

					if (keyState != -4249568308525616876L)
						nextLayoutId = useAlternateLayout ? 0x7D2 : 0x7D1;
					layoutId = nextLayoutId;

					keysked = keyState == -4249568308525616876L ? AltStringCipher.decode("") : StringCipher.decode("");
				}
			}
			else if (keyID == -339311549335331991L)
			{
				if (keyState == -4249568308525616876L || keyState == -6247240307665525874L)
				{
					keys = keyState == -4249568308525616876L ? lowerKeys : useAlternateLayout ? shiftKeys : upperKeys;

					if (keyState != -4249568308525616876L)
						nextLayoutId = useAlternateLayout ? 0x7D2 : 0x7D1;
					layoutId = nextLayoutId;

					keysked = keyState == -4249568308525616876L ? AltStringCipher.decode("") : StringCipher.decode("");
				}
				else if (keyState == -7938207085153043026L)
				{
					keys = symbolKeys;
					keysked = AltStringCipher.decode("");
					layoutId = 0xBB9;
				}
				keysEnabled = true;
			}
			else
			{
				keysEnabled = true;
			}
		}
		else
		{
			// Input type 2 cannot use symbols, so it falls back to re-applying the current state.
			// The recursive call does the fill, and the fillButtons call below then sees null keys
			// and only logs.
			if (setup != 2)
			{
				keyState = -7938207085153043026L;
				keys = symbolKeys;
				keysked = StringCipher.decode("");
				layoutId = 0xBB9;
			}
			else
			{
				setKeyState(-339311549335331991L);
			}
			keysEnabled = true;
		}

		// The shift image follows the final keyState, so it must be set after the branches above
		// have changed the state.
		if (keyState == -6247240307665525874L)
			shiftButton.setImageResource(getResourceId(StringCipher.decode(""), ResourceIds.DRAWABLE));
		else
		{
			try
			{
				shiftButton.setImageResource(getResourceId(AltStringCipher.decode(""), ResourceIds.DRAWABLE));
			}
			catch (Exception e)
			{
			}
		}
		// clearOnFinish has to be set before fillButtons, which reads it to decide whether to wipe
		// the typed entries.
		clearOnFinish = origin;
		fillButtons(keys, keysked, keysEnabled);
	}

	/**
	 * Records one key. When direct encryption is off, it builds a record of gen random bytes with
	 * the real value at index pick and every other byte folded into 33..126 (for example 200 % 94
	 * + 33 = 45), and stores it in entryBuffer. Then it encrypts an array that is zero except for
	 * the new slot and keeps only that slot's byte in cipherBuffer. Finally the listeners are
	 * notified with type 0.
	 */
	private void onKeyPress(View v)
	{
		if (!isBufferNotFull())
			return;
		deleting = false;
		bufferIndex++;

		byte[] tagBuf;
		tagBuf = tagToBytes(v.getTag());
		if (!settings.isDirectEncryption())
		{
			NFilterLOG.i(StringCipher.decode(""), AltStringCipher.decode(""));
			char tg = tagToChar(v.getTag(), keyPermutation);
			byte[] idx = keyboard.randomPair(1, 10);
			int gen = idx[0] & 0xFF;
			int pick = idx[1] & 0xFF;

			byte[] rec = keyboard.randomBytes(gen);
			// With AES on, the hidden value is the first byte of the key's text; otherwise it is
			// the permutation char from tagToChar.
			rec[pick] = aesEnabled ? tagBuf[0] : (byte) tg;

			StringBuffer str = new StringBuffer();
			for (int i = 0; i < rec.length; i++)
			{
				int ch = (i == pick) ? (rec[i] & 0xFF) : ((rec[i] & 0xFF) % 94 + 33);
				str.append((char) ch);
			}
			entryBuffer[bufferIndex] = str.toString();

		}

		byte[] enc = new byte[bufferIndex + 1];
		enc[bufferIndex] = tagBuf[0];
		// The encryption runs on a bufferIndex + 1 long array that is zero except for the new
		// slot, and only that slot's output byte is kept; the slot is zeroed again afterwards.
		cipherBuffer[bufferIndex] = NFilterUtils.getInstance().nSaferEncryptIntenal(enc)[bufferIndex];
		enc[bufferIndex] = 0x00;
		if (toolTipView != null && legacySdk) toolTipView.invalidate();

		// The dummy bytes are rebuilt from every record up to bufferIndex, so they always match
		// the current entry count.
		if (!settings.isDirectEncryption())
		{
			String S = "";
			for (int i = 0; i < bufferIndex + 1; i++)
			{
				if (!entryBuffer[i].equals(null))
					S += entryBuffer[i];
				else
					NFilterLOG.i(StringCipher.decode(""), AltStringCipher.decode(""));
			}

			settings.setDummyBytes(S.getBytes());
		}

		notifyListeners(0L);
	}

	/**
	 * Shows a key preview popup 2 key widths wide and 2.5 key heights tall above the key (a 100×80
	 * key gives 200×200). Unless details is true, earlier popups are closed first. The new popup
	 * is stored in secondaryPopup when details is true and in popupWindow otherwise.
	 */
	private void showPopup(View key, int iter, boolean details)
	{
		if (popupWindow != null && !details)
		{
			if (!legacySdk)
				dismissPopups();
			else
				hideToolTip();
		}
		LayoutInflater popinf = ((LayoutInflater) context.getSystemService(StringCipher.decode("")));
		View pview = popinf.inflate(getResourceId(AltStringCipher.decode(""), ResourceIds.LAYOUT), null);

		ImageView amout = (ImageView) pview.findViewById(getResourceId(StringCipher.decode(""), ResourceIds.ID));
		ImageView detout = (ImageView) pview.findViewById(getResourceId(AltStringCipher.decode(""), ResourceIds.ID));
		LinearLayout.LayoutParams detmarg = (LinearLayout.LayoutParams) detout.getLayoutParams();

		int anchor = getAnchorSide(key);
		// detpos[0] is the preview image resource and detpos[1] its kind code; the kind selects
		// the background name through getKeySuffix.
		int[] detpos = getKeyImageInfo(key, iter);

		int pwidth = key.getWidth() * 2;
		int pheight = (int) ((double) Double.parseDouble(Integer.toString(key.getHeight())) * 2.5);

		PopupWindow tooltip = new NFilterPopupWindow(pview, pwidth, pheight);

		tooltip.setAnimationStyle(0);

		// The x offset is -pwidth/ratio. At a left edge (case 1) the offset is 0. Case 2 falls
		// through with ratio 2, so a 100 px key is shifted by -100 and the popup's right side
		// lines up with the key. In the middle, ratio 4 shifts by -50, which centers the popup.
		int ratio = 4;
		switch (anchor)
		{
			case 1:
				amout.setBackgroundResource(getResourceId(getKeySuffix(1, detpos[1]),
						ResourceIds.DRAWABLE));

				detmarg.rightMargin += 20;
				tooltip.showAsDropDown(key, 0, -pheight);
				break;
			case 2:
				amout.setBackgroundResource(getResourceId(getKeySuffix(2, detpos[1]),
						ResourceIds.DRAWABLE));
				detmarg.leftMargin += 20;
				ratio = 2;
			default:
				tooltip.showAsDropDown(key, -(pwidth / ratio), -pheight);
				break;
		}

		detout.setImageDrawable(resources.getDrawable(detpos[0]));
		detout.setLayoutParams(detmarg);

		if (details)
			secondaryPopup = tooltip;
		else
			popupWindow = tooltip;
	}

	/**
	 * Sets a control button's width and height in pixels unless the settings fix sizes.
	 */
	private void resizeButton(ImageButton button, int tlayout, int blayout)
	{
		if (settings.isFixedSize())
			return;
		ViewGroup.LayoutParams lp = button.getLayoutParams();
		lp.height = blayout;
		lp.width = tlayout;
		button.setLayoutParams(lp);
	}

	/**
	 * Sets a key's margins for layout modes 1 and 2. Each key gets a small base margin (0.5 dp in
	 * mode 1, 1 dp in mode 2). When col occurs count times in markup, count × spacingXunit is
	 * added on one side. (int)(Math.random() * 3) / 2 gives 0, 0 or 1, so the extra space goes to
	 * the right about two times in three. Other modes only invalidate the button.
	 */
	private void layoutButton(ImageButton button, int[] markup, int col)
	{
		button.invalidate();
		int count = countOccurrences(markup, col);
		switch (layoutMode)
		{
			case 1:
			{
				LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) button.getLayoutParams();

				if (NFilterUtils.isTablet(context))
				{
					lparams.height = buttonHeight;
				}

				if (!luma)
				{
					int offset = lparams.rightMargin;
					luma = true;
					NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode("") + offset);
				}

				lparams.leftMargin = (int) NFilterUtils.convertDpToPixel(0.5f, context);
				lparams.rightMargin = (int) NFilterUtils.convertDpToPixel(0.5f, context);

				if (count != 0)
				{
					int placement = (int) (Math.random() * 3) / 2; // 좌우배치 파라메터
					if (placement == 0)
						lparams.rightMargin += count * spacingXunit;
					else
						lparams.leftMargin += count * spacingXunit;
				}
				else
				{
					lparams.rightMargin = (int) NFilterUtils.convertDpToPixel(0.5f, context);
				}
				// A non-zero key height from the settings overrides the height in mode 1; mode 2
				// always uses buttonHeight.
				lparams.height = settings.getKeyHeight() == 0 ? lparams.height : settings.getKeyHeight();
				button.setLayoutParams(lparams);
				return;
			}
			case 2:
			{
				LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) button.getLayoutParams();

				lparams.height = buttonHeight;

				if (!luma)
				{
					int offset = lparams.rightMargin;
					luma = true;
					NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode("") + offset);
				}

				lparams.leftMargin = (int) NFilterUtils.convertDpToPixel(1.0f, context);
				lparams.rightMargin = (int) NFilterUtils.convertDpToPixel(1.0f, context);

				if (count != 0)
				{
					int placement = (int) (Math.random() * 3) / 2; // 좌우배치 파라메터
					if (placement == 0)
						lparams.rightMargin += count * spacingXunit;
					else
						lparams.leftMargin += count * spacingXunit;
				}
				else
				{
					lparams.rightMargin = (int) NFilterUtils.convertDpToPixel(1.0f, context);
				}

				button.setLayoutParams(lparams);
				return;
			}
		}
	}

	/**
	 * Sizes the control bar and its three optional buttons, then stores the key dimensions.
	 * Control buttons are layoutY tall, which is the grid unit minus a seventh (140 becomes 120),
	 * and twice the status bar height wide when running in an activity (otherwise 0). When
	 * autoRetry is off, the whole bar is hidden.
	 */
	private void layoutControls(ScreenGrid filter)
	{
		filter.getCellWidth();
		int layoutY = filter.getGridUnit();

		int statusBarHeight = 0;
		if (isActivity)
			statusBarHeight = NFilterUtils.getStatusBarHeight(activity) * 2;
		layoutY = layoutY - (layoutY / 7);
		RelativeLayout controls = (RelativeLayout) (!settings.isCustomView() ? container3.findViewById(resources
				.getIdentifier(AltStringCipher.decode(""), StringCipher.decode(""), packageName))
				: findViewByName(AltStringCipher.decode("")));

		if (controls != null)
		{
			if (autoRetry == true)
			{
				if (!settings.isFixedSize() && isActivity)
				{
					LinearLayout.LayoutParams cparams = (LinearLayout.LayoutParams) controls.getLayoutParams();
					cparams.height = settings.getControlHeight() == 0 ? NFilterUtils.getStatusBarHeight(
							activity) * 2 : settings.getControlHeight();

					controls.setLayoutParams(cparams);
				}

				ImageButton actbtn = (ImageButton) (
						!settings.isCustomView() ?
								container3.findViewById(resources.getIdentifier(
										StringCipher.decode(""), AltStringCipher.decode(""), packageName)) :
								findViewByName(StringCipher.decode("")));

				if (actbtn != null)
				{
					actbtn.setOnClickListener(new ActionClickListener(this));
					if (settings.getActionButtonSize() == null)
					{
						resizeButton(actbtn, statusBarHeight, layoutY);
					}
					else
					{
						// A configured size string is split into two integers, width first, then
						// height; both must parse or parseInt throws.
						String[] szs = settings.getActionButtonSize().split(AltStringCipher.decode(""));
						resizeButton(actbtn, Integer.parseInt(szs[0]), Integer.parseInt(szs[1]));
					}
				}

				ImageButton host = (ImageButton) (!settings.isCustomView() ? container3.findViewById(resources
						.getIdentifier(StringCipher.decode(""), AltStringCipher.decode(""), packageName))
						: findViewByName(StringCipher.decode("")));
				if (host != null)
				{
					host.setOnClickListener(new HostClickListener(this));
					if (settings.getHostButtonSize() == null)
					{
						resizeButton(host, statusBarHeight, layoutY);
					}
					else
					{
						String[] szs = settings.getHostButtonSize().split(AltStringCipher.decode(""));
						resizeButton(host, Integer.parseInt(szs[0]), Integer.parseInt(szs[1]));
					}
				}

				ImageButton clear = (ImageButton) (!settings.isCustomView() ? container3.findViewById(resources
						.getIdentifier(StringCipher.decode(""), AltStringCipher.decode(""), packageName))
						: findViewByName(StringCipher.decode("")));
				if (clear != null)
				{
					clear.setOnClickListener(new ClearClickListener(this));
					if (settings.getClearButtonSize() == null)
					{
						resizeButton(clear, statusBarHeight, layoutY);
					}
					else
					{
						String[] szs = settings.getClearButtonSize().split(AltStringCipher.decode(""));
						resizeButton(clear, Integer.parseInt(szs[0]), Integer.parseInt(szs[1]));
					}
				}
			}
			else
			{
				controls.setVisibility(View.GONE);
			}

		}

		// The same three values are also set in isSupported, so calling this method alone leaves
		// the key dimensions consistent with the filter.
		buttonHeight = settings.getKeyHeight() == 0 ? filter.getGridUnit() : settings.getKeyHeight();
		unitWidth = filter.getCellWidth();
		spacingXunit = filter.getHalfCellWidth();

	}

	/**
	 * Shows the tooltip for a single key; with a null position, setupToolTip zeroes every fake-key
	 * field.
	 */
	private void showToolTipAt(int[] resid, int[] fakeResid)
	{
		setupToolTip(resid, null, fakeResid);
	}

	/**
	 * Puts the tooltip view into container3 and fills it from a coordinate array built by
	 * computeToolTipPosition. Slots 0–3 are x, y, width and the bottom value, and slot 4 is the
	 * edge class. Slots 5–9 describe a second, fake key and are read only when position is given.
	 * iKeyType2 and position are {resource id, kind} pairs from getKeyImageInfo.
	 */
	private void setupToolTip(int[] iKeyType2, int[] position, int[] fakePosition)
	{
		try
		{
			ViewGroup.LayoutParams cparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			toolTipView.setLayoutParams(cparams);
			container3.addView(toolTipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		catch (Exception clinstall)
		{
			container3.removeView(toolTipView);
			toolTipView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container3.addView(toolTipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		toolTipView.invalidate();

		int ssrc = iKeyType2[0];
		int srdr = iKeyType2[1];
		toolTipView.setVisibility(View.VISIBLE);
		toolTipView.setResourceID(ssrc);
		toolTipView.setResourceType(srdr);
		toolTipView.setX(fakePosition[0]);
		toolTipView.setY(fakePosition[1]);
		toolTipView.setBitmapWidth(fakePosition[2]);
		toolTipView.setBitmapHeight(fakePosition[3]);

		if (position != null)
		{
			int osrc = position[0];
			int ord = position[1];
			toolTipView.setFakeResourceID(osrc);
			toolTipView.setFakeResourceType(ord);
			toolTipView.setFakeX(fakePosition[5]);
			toolTipView.setFakeY(fakePosition[6]);

			String suffix = getKeySuffix(fakePosition[7], ord);
			int orientationID = resources.getIdentifier(suffix, StringCipher.decode(""), packageName);

			toolTipView.setFakeBgResourceID(orientationID);
			toolTipView.setFakeBitmapWidth(fakePosition[8]);
			toolTipView.setFakeBitmapHeight(fakePosition[9]);
		}
		else
		{
			toolTipView.setFakeResourceID(0);
			toolTipView.setFakeX(0);
			toolTipView.setFakeY(0);
			toolTipView.setFakeBgResourceID(0);
		}

		// The background name comes from the real key's edge class and kind; the fake key's
		// background comes from slot 7 in the same way.
		String suffix = getKeySuffix(fakePosition[4], srdr);
		int bgID = resources.getIdentifier(suffix, AltStringCipher.decode(""), packageName);
		toolTipView.setBgResourceID(bgID);

	}

	// setButtonImage : 자판 버튼에 자판 해당하는 이미지 넣기
	private void setButtonImage(String[][] keyset, String filename, int keyIndex, int layout, int keyCode)
	{
		if (keyset == null)
		{
			NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode("") + filename);
			return;
		}
		String setResource = filename;
		int resource = 0;
		if (keyState == -7938207085153043026L)
		{
			setResource += keyIndex;
		}
		else
		{
			setResource += lowerKeys[layout][keyCode];
		}
		resource = getResourceId(setResource, ResourceIds.DRAWABLE);

		if (resource <= 0)
		{
			try
			{
				if ((keyState == -4249568308525616876L || keyState == -6247240307665525874L) && keyIndex < 10)
				{
					setResource = keyState != -4249568308525616876L && (keyState != -6247240307665525874L || !useAlternateLayout)
							? StringCipher.decode("") : AltStringCipher.decode("");
					String resourceName;
					// Without the alternate layout, the upper state names its fallback by key
					// index; the other cases use the active key set's entry.
					if (keyState == -6247240307665525874L && !useAlternateLayout)
						resourceName = setResource + keyIndex;
					else
						resourceName = setResource + keyset[layout][keyIndex];
					resource = getResourceId(resourceName, ResourceIds.DRAWABLE);
					// 이미지 setting 이 실패할 시.
					if (resource <= 0)
					{
						NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode("") + setResource + keyset[layout][keyCode]);
						Log.e(AltStringCipher.decode(""), StringCipher.decode("") + setResource + keyset[layout][keyCode]);
					}
				}
				else
				{
					resource = 0;
				}
			}
			catch (Exception ke)
			{
				Log.e(AltStringCipher.decode(""), StringCipher.decode("") + setResource + keyset[layout][keyCode]
						+ AltStringCipher.decode("") + ke.getMessage());
			}
		}

		try
		{
			buttons[keyIndex].setImageResource(resource);
		}
		catch (java.lang.OutOfMemoryError oom)
		{
			System.gc();
			Log.e(StringCipher.decode(""), AltStringCipher.decode("") + oom.getMessage());
			Log.d(StringCipher.decode(""), AltStringCipher.decode("") + Debug.getNativeHeapSize());
			Log.d(StringCipher.decode(""), AltStringCipher.decode("") + Debug.getNativeHeapFreeSize());
			Log.d(StringCipher.decode(""), AltStringCipher.decode("") + Debug.getNativeHeapAllocatedSize());
			Log.d(StringCipher.decode(""), AltStringCipher.decode("")
					+ Runtime.getRuntime().totalMemory() / 1048576L + StringCipher.decode(""));
			Log.d(AltStringCipher.decode(""), StringCipher.decode("")
					+ Runtime.getRuntime().maxMemory() / 1048576L + AltStringCipher.decode(""));
			Log.d(StringCipher.decode(""), AltStringCipher.decode("")
					+ (Runtime.getRuntime().freeMemory() / 1048576L) + StringCipher.decode(""));
			Log.d(AltStringCipher.decode(""), StringCipher.decode("")
					+ (Runtime.getRuntime().freeMemory()));
			Log.d(AltStringCipher.decode(""), StringCipher.decode("")
					+ (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1048576L + AltStringCipher.decode(""));

		}
		catch (Exception e)
		{
			Log.e(StringCipher.decode(""), AltStringCipher.decode("") + setResource + keyset[layout][keyCode]
					+ StringCipher.decode("") + e.getMessage());
		}
	}

	// fillButtons : 버튼 상태를 지정해주는 메소드
	private void fillButtons(String[][] keys, String type, boolean layer)
	{
		if (keys == null)
		{
			NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode("") + keyState);
			return;
		}

		int[] table = {};
		int[] order = {};
		int cnt = 0;

		for (int i = 0; i < table.length; i++)
		{
			int[] arr = readSortedBytes(order[i], table[i] * 2);
			for (int j = 0; j < table[i]; j++)
			{
				if (buttons[cnt] == null)
				{
					int resource = getResourceId(AltStringCipher.decode("") + (cnt + 1), ResourceIds.ID);
					if (!settings.isCustomView())
						buttons[cnt] = (ImageButton) container3.findViewById(resource);
					else
						buttons[cnt] = (ImageButton) findView(resource);
				}

				// The tag joins the row, the column, the code from getCodeOffset and the current
				// layoutId; tagToBytes reads the first two parts and tagToChar reads the code.
				buttons[cnt].setTag(
						i + StringCipher.decode("") + j + AltStringCipher.decode("") + getCodeOffset(cnt) + StringCipher.decode("") + layoutId);

				setButtonImage(keys, type, cnt, i, j);

				if (layer)
					bindKeyButton(cnt, arr, j);

				if (keyState == -7938207085153043026L && dummyEnabled)
				{
					if ((i == 1) && (j == 7))
					{
						buttons[cnt].setVisibility(View.VISIBLE);
						buttons[cnt].setEnabled(false);
						buttons[cnt].setImageResource(0);
					}
					if ((i == 2) && ((j == 0) || (j == 1) || (j == 8)))
					{
						buttons[cnt].setVisibility(View.VISIBLE);
						buttons[cnt].setEnabled(false);
						buttons[cnt].setImageResource(0);
					}
					if ((i == 3) && ((j == 3)))
					{
						buttons[cnt].setVisibility(View.VISIBLE);
						buttons[cnt].setEnabled(false);
						buttons[cnt].setImageResource(0);
					}
				}
				else
				{
					buttons[cnt].setVisibility(View.VISIBLE);
					buttons[cnt].setEnabled(true);
				}
				cnt++;
			}
		}

		// clear keypad check
		if (clearOnFinish && keepLast)
		{
			keyboard.resetCrypto();
			for (int i = 0; i < bufferIndex; i++)
			{
				cipherBuffer[i] = 0;
			}
			bufferIndex = -1;
			notifyListeners(0L);
		}
	}

	/**
	 * Maps a key tag to the bytes of its character. A tag whose last part matches the special
	 * marker yields a fixed string. Otherwise the first two parts are row and column in the table
	 * of the current keyState. Any other state returns null.
	 */
	private byte[] tagToBytes(final Object tag)
	{
		String[] tags = ((String) tag).split(StringCipher.decode(""));
		String input;

		if (tags[tags.length - 1].equals(AltStringCipher.decode("")))
			input = StringCipher.decode("");
		else if (keyState == -4249568308525616876L)
		{
			input = lowerKeys[Integer.parseInt(tags[0])][Integer.parseInt(tags[1])];
		}
		else if (keyState == -6247240307665525874L)
		{
			input = useAlternateLayout ? shiftKeys[Integer.parseInt(tags[0])][Integer.parseInt(tags[1])]
					: upperKeys[Integer.parseInt(tags[0])][Integer.parseInt(tags[1])];
		}
		else if (keyState == -7938207085153043026L)
		{
			input = symbolKeys[Integer.parseInt(tags[0])][Integer.parseInt(tags[1])];
		}
		else
			return null;
		return input.getBytes();
	}

	// 키 버튼에 해당하는 툴팁 이미지 id와 종류를 구함
	private int[] getKeyImageInfo(View v, int mode)
	{
		String filename;
		if (keyState == -4249568308525616876L)
		{
			if (mode > 9)
				filename = AltStringCipher.decode("");
			else
				filename = StringCipher.decode("");
		}
		else if (keyState == -6247240307665525874L)
		{
			if (useAlternateLayout)
			{
				if (mode <= 9)
					filename = StringCipher.decode("");
				else
					filename = AltStringCipher.decode("");
			}
			else
			{
				if (mode <= 9)
					filename = StringCipher.decode("");
				else
					filename = AltStringCipher.decode("");
			}
		}
		else if (keyState == -7938207085153043026L)
		{
			filename = AltStringCipher.decode("");
		}
		else
		{
			filename = "";
		}

		byte[] info = filename.equals(StringCipher.decode("")) ? ("" + mode).getBytes() : tagToBytes(v.getTag());

		int resource = resources.getIdentifier(filename + new String(info).toLowerCase(), AltStringCipher.decode(""), packageName);

		int[] pack = new int[2];
		pack[0] = resource;

		int kind = 2;
		if (!filename.equals(StringCipher.decode("")) && !filename.equals(AltStringCipher.decode("")))
		{
			if (!filename.equals(StringCipher.decode("")))
				kind = 0;
		}
		else
		{
			kind = 1;
		}
		pack[1] = kind;

		return pack;
	}

	// 키 버튼(v)과 가짜 키 버튼(v2)의 툴팁 위치와 크기를 계산함
	private int[] computeToolTipPosition(View v, View v2)
	{
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		container3.measure(-2, -2);
		int width = v.getWidth();
		int height = v.getHeight();
		int[] realDisplaySize = NFilterUtils.getRealDisplaySize(context);
		int fakeSide = 0;
		int displayWidth = realDisplaySize[0];
		int right = location[0] + width;
		int half = width / 2;
		int left;
		int side;
		// 우측 끝
		if (right > displayWidth - half)
		{
			left = location[0] - width;
			side = 2;
		}
		// 좌측 끝
		else if (location[0] < half)
		{
			left = location[0];
			side = 1;
		}
		else
		{
			left = location[0] - half;
			side = 0;
		}
		int statusBarHeight = NFilterUtils.getStatusBarHeight(activity);
		int topOffset = settings.getTopOffset();
		int top = location[1] + height - (int) (height * 3.5) - topOffset;
		Rect rect = new Rect();
		// The cast requires the context to be an Activity; the content view's top minus the status
		// bar height gives the shift applied to each y value.
		Window window = ((Activity) context).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int contentTop = window.findViewById(android.R.id.content).getTop() - statusBarHeight;

		int[] coords = new int[10];
		coords[0] = left;
		coords[1] = contentTop != 0 ? top - contentTop : top;
		coords[2] = width * 2;
		coords[3] = (contentTop != 0 ? location[1] + height - statusBarHeight - contentTop
				: location[1] + height - statusBarHeight) - topOffset;
		coords[4] = side;
		if (v2 != null)
		{
			int[] fakeLocation = new int[2];
			v2.getLocationOnScreen(fakeLocation);
			int fakeWidth = v2.getWidth();
			int fakeHeight = v2.getHeight();
			int fakeRight = fakeLocation[0] + fakeWidth;
			int fakeBottom = fakeLocation[1] + fakeHeight;
			int fakeTop = fakeBottom - (int) (fakeHeight * 3.5) - topOffset;
			int fakeHalf = fakeWidth / 2;
			int fakeLeft;
			if (fakeRight > displayWidth - fakeHalf)
			{
				fakeLeft = fakeLocation[0] - fakeWidth;
				fakeSide = 2;
			}
			else if (fakeLocation[0] < fakeHalf)
			{
				fakeLeft = fakeLocation[0];
				fakeSide = 1;
			}
			else
			{
				fakeLeft = fakeLocation[0] - fakeHalf;
			}
			coords[5] = fakeLeft;
			coords[6] = contentTop != 0 ? fakeTop - contentTop : fakeTop;
			coords[7] = fakeSide;
			coords[8] = fakeWidth * 2;
			coords[9] = contentTop != 0 ? fakeLocation[1] + fakeHeight - statusBarHeight - contentTop - topOffset
					: fakeLocation[1] + fakeHeight - statusBarHeight - topOffset;
		}
		return coords;
	}

	private void hideToolTip()
	{
		if (container3 != null)
			container3.removeView(toolTipView);
	}

	/**
	 * Sends one fresh NFilterTO to each listener. Only type 0 carries input data: empty fields
	 * when nothing is typed, and otherwise the encrypted data, the entry count, the dummy hash
	 * string and, when enabled, the AES and plain forms. When keepLast is false, type 1000 returns
	 * before any listener is called.
	 */
	private void notifyListeners(long type)
	{
		NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode(""));
		if (listeners == null)
		{
			NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode(""));
			return;
		}

		final int lnCount = listeners.size();
		if (!(keepLast) && type == 1000)
		{
			NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode(""));
			return;
		}

		for (int lnLoop = 0; lnLoop < lnCount; lnLoop++)
		{
			NFilterOnClickListener listener = listeners.elementAt(lnLoop);
			final NFilterTO to = new NFilterTO();
			to.setFieldName(settings.getFieldName());
			to.setKeyPadType(6868156910171058480L);
			to.setFocus(type);
			if (type == 0)
			{
				if (bufferIndex == -1)
				{
					NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode(""));
					to.setEncData("");
					to.setPlainLength(0);
					to.setDummyData("");
					to.setPlainData(null);

				}
				else
				{
					byte[] newCipherBuffer = new byte[bufferIndex + 1];
					System.arraycopy(cipherBuffer, 0, newCipherBuffer, 0, bufferIndex + 1);
					String encTO = null;
					encTO = NFilterUtils.base64Encode(newCipherBuffer);
					// Direct encryption decrypts the collected bytes, prefixes the keyboard's
					// first key to the encrypted result and zeroes the decrypted copy. Without it,
					// the encrypted data is built from the two encoded strings and the encrypted
					// dummy bytes.
					if (settings.isDirectEncryption())
					{
						byte[] decrypted = NFilterUtils.getInstance().decrypt(newCipherBuffer);
						to.setEncData(keyboard.getFirstKey() + keyboard.encryptBytes(decrypted));

						if (aesEnabled)
						{
							to.setPlainData(NFilterUtils.base64Encode(newCipherBuffer));
							try
							{
								to.setAESEncData(CryptoUtil.getInstance().encryptAes(encryptString(keyboard.getCurrentKey()), decrypted));
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						for (int clear = 0; clear < decrypted.length; clear++)
						{
							decrypted[clear] = 0;
						}
					}
					else
					{
						to.setEncData(keyboard.getFirstKey() + encodedSuffix + encodedPrefix
								+ keyboard.encryptBytes(settings.getDummyBytes()));

						if (aesEnabled)
						{
							to.setPlainData(NFilterUtils.base64Encode(newCipherBuffer));
							try
							{
								byte[] decrypted = NFilterUtils.getInstance().decrypt(newCipherBuffer);
								to.setAESEncData(CryptoUtil.getInstance().encryptAes(encryptString(keyboard.getCurrentKey()), decrypted));
								for (int clear = 0; clear < decrypted.length; clear++)
								{
									decrypted[clear] = 0;
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					to.setPlainLength(bufferIndex + 1);
					// The dummy data is bufferIndex + 1 chars drawn by pickPermutedChars from the
					// SHA-256 string of the Base64 cipher bytes, so its length equals the entry
					// count.
					to.setDummyData(pickPermutedChars(NFilterUtils.getInstance().getSHA256(encTO),
							bufferIndex + 1));

					if (plainLogEnabled)
					{
						to.setPlainNormalData(encTO);
					}
					to.setDeleting(deleting);
				}
			}

			listener.onNFilterClick(to);
		}

	}

	/**
	 * Sets a control button's size, leaving a dimension alone when its argument is 0. Phones in
	 * layout mode 1 without a key height override are skipped entirely.
	 */
	private void setButtonLayoutSize(ImageButton button, int tlayout, int blayout)
	{
		if (!NFilterUtils.isTablet(context) && (layoutMode == 1 && settings.getKeyHeight() == 0))
		{
			return;
		}
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
		if (tlayout != 0)
			lp.width = tlayout;
		if (blayout != 0)
			lp.height = blayout;
		button.setLayoutParams(lp);
	}

	/**
	 * Tooltip-mode container setup. It resolves container3 as updateContainer does, but ends with
	 * error code 950 when the id is 0. Existing NFilterToolTipView children are removed and a new
	 * full-size tooltip view is added. Finally the container's tag is stored in tagValue, with
	 * null turned into an empty string.
	 */
	private void initToolTipContainer()
	{
		ViewGroup.LayoutParams container3p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		toolTipView = new NFilterToolTipView(context);
		toolTipView.setLayoutParams(container3p);

		int tint;

		if (settings.getViewType().equals(AltStringCipher.decode("")))
		{
			tint = getResourceId(StringCipher.decode(""), ResourceIds.ID);
			if (tint == 0)
				NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode(""));
		}
		else
		{
			tint = getResourceId(settings.getLayoutName().equals("") ? AltStringCipher.decode("") : settings.getLayoutName(),
					ResourceIds.ID);
			if (tint == 0)
				NFilterLOG.i(StringCipher.decode(""), AltStringCipher.decode(""));
		}

		if (tint == 0)
		{
			NFilterLOG.i(StringCipher.decode(""), AltStringCipher.decode("") + tint);
			Log.e(StringCipher.decode(""), AltStringCipher.decode(""));
			finishWithError(950);
			return;
		}

		container3 = (ViewGroup) (!settings.isCustomView() ? settings.getContainer() : findView(tint));
		for (int i = 0; i < container3.getChildCount(); i++)
		{
			if (container3.getChildAt(i)
					.getClass().equals(NFilterToolTipView.class))
			{
				container3.removeView(container3.getChildAt(i));
			}
		}
		container3.addView(toolTipView, container3p);

		if (!settings.getViewType().equals(StringCipher.decode("")))
		{
			if (settings.isHiddenAbove())
			{
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container3.getLayoutParams();
				layoutParams.topMargin = -activity.getWindow().getDecorView().getHeight();
				container3.setLayoutParams(layoutParams);
			}
		}

		if (!settings.getViewType().equals(AltStringCipher.decode("")))
			if (checkEnabled)
			{
				container3.setClickable(!checkEnabled);
				container3.setBackgroundColor(0x00000000);
			}

		if (!checkEnabled)
		{
			if (randomized) container3.setOnClickListener(new HideClickListener(this));
		}

		tagValue = StringUtil.orEmpty((String) container3.getTag());
		NFilterLOG.i(StringCipher.decode(""), AltStringCipher.decode("") + tagValue);
	}

	/**
	 * Closes both popups, nulls them so showPopup can tell that none is open, and removes the
	 * tooltip view.
	 */
	private void dismissPopups()
	{
		if (popupWindow != null)
		{
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (secondaryPopup != null)
		{
			secondaryPopup.dismiss();
			secondaryPopup = null;
		}
		hideToolTip();
	}

	/**
	 * This method binds buttons with their corresponding subviews.
	 */
	private void bindButtons()
	{
		// With gestures enabled, the shift button forwards touches instead of taking clicks; the
		// detector gets both the gesture listener and the double-tap listener.
		if (settings.isGestureEnabled())
		{
			gestureDetector = new GestureDetector(context, gestureListener);
			gestureDetector.setOnDoubleTapListener(doubleTapListener);
		}

		new LinearLayout.LayoutParams(unitWidth + spacingXunit, buttonHeight);

		// Each control button is looked up by resource name, in container3 or through the custom
		// view, and is skipped when it is absent. Content descriptions are picked by comparing the
		// system language.
		okButton = (ImageButton) (!settings.isCustomView() ? container3.findViewById(resources
				.getIdentifier(StringCipher.decode(""), AltStringCipher.decode(""), packageName))
				: findViewByName(StringCipher.decode("")));

		if (okButton != null)
		{
			setButtonLayoutSize(okButton, 0, buttonHeight);
			okButton.setSoundEffectsEnabled(!settings.isSoundDisabled());
			okButton.setContentDescription(NFilterUtils.getInstance()
					.getSystemLanguage(context)
					.equals(AltStringCipher.decode("")) ? StringCipher.decode("") : AltStringCipher.decode(""));
			okButton.setOnClickListener(new ActivityOwnerPrimaryClickListener(this));
			okButton.setOnLongClickListener(new LongClickRestartListener(this));
			okButton.setOnTouchListener(new ImTouchListener(this));
		}
		deleteButton = (ImageButton) (!settings.isCustomView() ? container3.findViewById(resources
				.getIdentifier(StringCipher.decode(""), AltStringCipher.decode(""), packageName))
				: findViewByName(StringCipher.decode("")));

		if (deleteButton != null)
		{
			setButtonLayoutSize(deleteButton, 0, buttonHeight);
			deleteButton.setContentDescription(NFilterUtils.getInstance()
					.getSystemLanguage(context)
					.equals(AltStringCipher.decode("")) ? StringCipher.decode("") : AltStringCipher.decode(""));
			deleteButton.setSoundEffectsEnabled(!settings.isSoundDisabled());
			deleteButton.setOnClickListener(new SubmitClickListener(this));
		}

		infoButton = (ImageButton) (!settings.isCustomView() ? container3.findViewById(resources
				.getIdentifier(StringCipher.decode(""), AltStringCipher.decode(""), packageName))
				: findViewByName(StringCipher.decode("")));

		if (infoButton != null)
		{
			if (settings.isShowDone() && !settings.getViewType().equals(AltStringCipher.decode("")))
			{
				infoButton.setVisibility(View.VISIBLE);
				setButtonLayoutSize(infoButton, 0, buttonHeight);

				if (doneLabel != null)
				{
					infoButton.setContentDescription(NFilterUtils.getInstance()
							.getSystemLanguage(context)
							.equals(StringCipher.decode("")) ? doneLabel : AltStringCipher.decode(""));
				}
				else
					infoButton.setContentDescription(NFilterUtils.getInstance()
							.getSystemLanguage(context)
							.equals(StringCipher.decode("")) ? AltStringCipher.decode("") : StringCipher.decode(""));

				infoButton.setSoundEffectsEnabled(!settings.isSoundDisabled());
				infoButton.setOnClickListener(new KeyboardHelperClickListener(this));
			}
			else
			{
				infoButton.setVisibility(View.GONE);
			}
		}

		shiftButton = (ImageButton) (!settings.isCustomView() ? container3.findViewById(resources
				.getIdentifier(AltStringCipher.decode(""), StringCipher.decode(""), packageName))
				: findViewByName(AltStringCipher.decode("")));

		if (shiftButton != null)
		{
			setButtonLayoutSize(shiftButton, 0, buttonHeight);
			shiftButton.setContentDescription(StringCipher.decode(""));
			shiftButton.setSoundEffectsEnabled(!settings.isSoundDisabled());
			if (!settings.isGestureEnabled())
			{
				shiftButton.setOnClickListener(new ToggleClickListener4(this));
			}
			else
			{
				shiftButton.setOnTouchListener(new TouchForwarder(this));
			}
		}

		toggleButton = (ImageButton) (!settings.isCustomView() ? container3.findViewById(resources
				.getIdentifier(AltStringCipher.decode(""), StringCipher.decode(""), packageName))
				: findViewByName(AltStringCipher.decode("")));

		if (toggleButton != null)
		{
			setButtonLayoutSize(toggleButton, 0, buttonHeight);
			toggleButton.setContentDescription(NFilterUtils.getInstance()
					.getSystemLanguage(context)
					.equals(StringCipher.decode("")) ? AltStringCipher.decode("") : StringCipher.decode(""));
			toggleButton.setSoundEffectsEnabled(!settings.isSoundDisabled());
			int inputType = settings.getInputType();
			// Only the lockState value from the field's initial literal sets the toggle image,
			// which depends on whether keyState is the symbol state.
			if (lockState == 4634733121445232331L)
			{
				toggleButton.setImageResource(getResourceId(keyState == -7938207085153043026L ? AltStringCipher.decode("")
						: StringCipher.decode(""), ResourceIds.DRAWABLE));
			}

			if (inputType == 2)
			{
				toggleButton.setVisibility(View.GONE);
			}
			else
				toggleButton.setOnClickListener(new ToggleButtonListener(this));
		}

		cancelButton = (ImageButton) (!settings.isCustomView() ? container3.findViewById(resources
				.getIdentifier(AltStringCipher.decode(""), StringCipher.decode(""), packageName))
				: findViewByName(AltStringCipher.decode("")));

		if (cancelButton != null)
		{
			boolean digit = settings.getInputType() == 2;
			setButtonLayoutSize(cancelButton, 0, buttonHeight);
			cancelButton.setContentDescription(NFilterUtils.getInstance()
					.getSystemLanguage(context)
					.equals(StringCipher.decode("")) ? AltStringCipher.decode("") : StringCipher.decode(""));
			cancelButton.setSoundEffectsEnabled(!settings.isSoundDisabled());
			// The cancel button is hidden for digit input in an accessibility mode, and whenever
			// lockState has that same literal value.
			if ((digit && settings.getAccessibilityMode() != 0) || lockState == 4634733121445232331L)
			{
				cancelButton.setVisibility(View.GONE);
			}
			else
				cancelButton.setOnClickListener(new ToggleClickListener3(this));
		}

		spaceButton = (ImageButton) (!settings.isCustomView() ? container3.findViewById(resources
				.getIdentifier(AltStringCipher.decode(""), StringCipher.decode(""), packageName))
				: findViewByName(AltStringCipher.decode("")));

		if (spaceButton != null)
		{
			boolean digit = settings.getInputType() == 2;
			setButtonLayoutSize(spaceButton, 0, buttonHeight);
			spaceButton.setContentDescription(NFilterUtils.getInstance()
					.getSystemLanguage(context)
					.equals(StringCipher.decode("")) ? AltStringCipher.decode("") : StringCipher.decode(""));
			spaceButton.setSoundEffectsEnabled(!settings.isSoundDisabled());
			if (digit)
			{
				spaceButton.setVisibility(View.GONE);
			}
			else
			{
				spaceButton.setTag(AltStringCipher.decode(""));
				spaceButton.setOnClickListener(new OwnerClickListener8(this));
			}
		}
	}

	public static long getLockState(KeyboardHelper helper)
	{
		return helper.lockState;
	}

	public static void accessDismissPopups(KeyboardHelper helper)
	{
		helper.dismissPopups();
	}

	public static void accessNotifyListeners(KeyboardHelper helper, long type)
	{
		helper.notifyListeners(type);
	}

	public static boolean isTouchHandled(KeyboardHelper helper)
	{
		return helper.touchHandled;
	}

	/**
	 * Builds a 95-entry order from the keyboard's random permutation, read as unsigned bytes;
	 * tagToChar adds 33 to a position in it.
	 */
	private int[] getKeyOrder()
	{
		int[] out = new int[95];
		byte[] bytes = keyboard.randomPermutation(0x5F);
		for (int i = 0; i < bytes.length; i++)
		{
			out[i] = bytes[i] & 255;

		}
		return out;
	}

	/**
	 * Non-custom views are looked up by resource name inside container3; custom views use the base
	 * lookup.
	 */
	@Override
	public View findViewByName(String name)
	{
		if (!settings.isCustomView())
			return container3.findViewById(resources.getIdentifier(name, AltStringCipher.decode(""), packageName));
		else
			return super.findViewByName(name);
	}

	/**
	 * Showing the keypad runs onReady, which removes the last typed entry if there is one and then
	 * notifies the listeners.
	 */
	@Override
	public void onShown()
	{
		onReady();
	}

	/**
	 * Closes popups and renews the permutation and container, then runs the full isSupported setup
	 * again, which renews both a second time.
	 */
	@Override
	public void onSettingsChanged(ScreenGrid filter)
	{
		dismissPopups();
		keyPermutation = getKeyOrder();
		if (settings.isToolTipMode() && legacySdk) initToolTipContainer();
		else updateContainer();

		isSupported(filter);
	}

	/**
	 * Full setup. It returns false at once when startKeyboard fails. bindButtons must run before
	 * applyKeyState, which sets shiftButton's image. With keepLast, the first fill passes origin
	 * true, so any typed input is cleared.
	 */
	@Override
	public boolean isSupported(ScreenGrid filter)
	{
		if (!startKeyboard())
		{
			return false;
		}
		keyPermutation = getKeyOrder();
		if (settings.isToolTipMode() && legacySdk) initToolTipContainer();
		else updateContainer();

		buttonHeight = settings.getKeyHeight() == 0 ? filter.getGridUnit() : settings.getKeyHeight();
		unitWidth = filter.getCellWidth();
		spacingXunit = filter.getHalfCellWidth();
		layoutMode = filter.orientation;

		layoutControls(filter);

		bindButtons();
		if (keepLast) applyKeyState(-339311549335331991L, true);
		else setKeyState(-339311549335331991L);

		updateContainer();

		return true;
	}

	/**
	 * Detaches the listeners from the key and control buttons before the base class prepares, so
	 * stale handlers cannot fire.
	 */
	@Override
	public void onPrepare()
	{
		for (int i = 0; buttons != null && i < buttons.length; i++)
		{
			if (buttons[i] == null)
				continue;
			buttons[i].setOnClickListener(null);
			buttons[i].setOnTouchListener(null);
		}
		if (okButton != null)
		{
			okButton.setOnClickListener(null);
			okButton.setOnTouchListener(null);
			okButton.setOnLongClickListener(null);
		}
		if (deleteButton != null)
			deleteButton.setOnClickListener(null);
		if (infoButton != null)
			infoButton.setOnClickListener(null);
		if (cancelButton != null)
			cancelButton.setOnClickListener(null);
		if (spaceButton != null)
			spaceButton.setOnClickListener(null);
		if (shiftButton != null)
			shiftButton.setOnClickListener(null);
		if (spaceButton != null)
			spaceButton.setOnLongClickListener(null);
		super.onPrepare();
	}

	/**
	 * Sends ACTION_CANCEL at (0,0) to every key when the settings ask for it, then zeroes and
	 * drops the entry and cipher buffers and the button array. Any key press or delete after this
	 * fails on the null buffers.
	 */
	@Override
	public void release()
	{
		dismissPopups();
		if (buttons != null && settings != null && settings.isCancelTouchOnRelease())
		{
			for (int i = 0; i < buttons.length; i++)
			{
				MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
				buttons[i].dispatchTouchEvent(event);
			}
		}

		int len = entryBuffer.length;
		for (int i = 0; i < len; i++)
			entryBuffer[i] = null;
		len = cipherBuffer.length;
		for (int i = 0; i < len; i++)
			cipherBuffer[i] = 0;
		entryBuffer = null;
		cipherBuffer = null;
		buttons = null;
		encodedSuffix = null;

		super.release();
	}

	/**
	 * Recycles every button and clears the container's listeners and animation. Exceptions are
	 * swallowed, and release always runs in finally.
	 */
	@Override
	public void destroy()
	{
		try
		{
			for (int i = 0, len = buttons.length; i < len; i++)
			{
				recycleView(buttons[i]);
				buttons[i] = null;
			}
			buttons = null;
			recycleView(okButton);
			recycleView(deleteButton);
			recycleView(infoButton);
			recycleView(cancelButton);
			recycleView(spaceButton);
			recycleView(shiftButton);
			recycleView(spaceButton);

			container3.setOnClickListener(null);
			container3.setOnTouchListener(null);
			container3.setOnLongClickListener(null);
			container3.setAnimation(null);
		}
		catch (Exception e)
		{
		}
		finally
		{
			release();
		}
	}

	/**
	 * Removes the last typed entry: it zeroes its slots, decrements bufferIndex, rebuilds the
	 * dummy bytes from the remaining records and resets the crypto, then notifies the listeners.
	 * With nothing typed it only notifies. Any exception is swallowed.
	 */
	@Override
	public void onReady()
	{
		try
		{
			if (bufferIndex > -1)
			{
				if (settings.getDeleteMode() != 0)
				{
					deleting = true;
				}
				cipherBuffer[bufferIndex] = 0;
				charBuffer[bufferIndex] = 0;

				bufferIndex--;
				if (!settings.isDirectEncryption())
				{
					String S = "";
					for (int i = 0; i < bufferIndex + 1; i++)
					{
						if (entryBuffer[i] != null)
							S += entryBuffer[i];
						else
							NFilterLOG.i(AltStringCipher.decode(""), StringCipher.decode(""));
					}

					keyboard.resetCrypto();
					settings.setDummyBytes(S.getBytes());
				}

				notifyListeners(0);
			}
			else
			{
				notifyListeners(0);
			}
		}
		catch (Exception bindex)
		{

		}

	}

	/**
	 * Needs buttons and every element in it to be non-null; each button loses its drawing cache
	 * and bitmap and is then dropped.
	 */
	public void releaseButtons()
	{
		for (int i = 0, len = buttons.length; i < len; i++)
		{
			buttons[i].destroyDrawingCache();
			buttons[i].setImageBitmap(null);
			buttons[i] = null;
		}
	}

	/**
	 * Starts input over with new empty buffers and bufferIndex -1. The keyboard crypto is reset
	 * only when direct encryption is off, matching the reset in onReady.
	 */
	@Override
	public void onCancel()
	{
		cipherBuffer = new byte[bufferSize];
		entryBuffer = new String[bufferSize];
		charBuffer = new char[bufferSize];
		bufferIndex = -1;
		if (!settings.isDirectEncryption())
		{
			keyboard.resetCrypto();
		}

	}
}
