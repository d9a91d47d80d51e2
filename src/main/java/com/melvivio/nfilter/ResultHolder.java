/*
 * Numeric keypad renderer. It fills a 12-cell grid in which ten cells hold the digits 1–9 and 0
 * and the others are marked 10, then binds each cell to a button view and resource. Typed entries
 * are kept in parallel arrays (enteredChars and enteredBytes) counted by entryLength, which
 * listener classes change through the static accessors. isSupported is the setup path: it starts
 * the keyboard, sizes and wires the controls, builds a layout and applies it. Applying a layout
 * clears the entries and reports to every NFilterOnClickListener through a fresh NFilterTO.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;
import com.melvivio.nfilter.util.SecurityHelper;

import java.util.Arrays;

/**
 * 숫자 영역
 */
public class ResultHolder extends RendererBase {
	/**
	 * Null until onCancel allocates it, so onReady and applyKeyLayout touch it only while
	 * entryLength is above 0.
	 */
	private String[] enteredChars = null;

	/**
	 * Parallel to enteredChars. A cleared slot is set to 0xFF rather than 0.
	 */
	private byte[] enteredBytes = null;

	/**
	 * Number of filled slots; always indexes the next free slot in both entry arrays.
	 */
	private int entryLength = 0;

	/**
	 * Capacity used by onCancel when it allocates the entry arrays.
	 */
	private int maxLength4 = 64;

	private int layoutWidth;

	private int buttonSize;

	private LinearLayout.LayoutParams buttonLayoutParams = null;

	private ViewGroup container5;

	private String[] dummyChars;

	/**
	 * Set false in both constructors. When true, notifyListeners also copies the plain data into
	 * plainNormalData.
	 */
	private boolean keepPlainNormal;

	/**
	 * Base64 text placed between the first key and the encrypted system code in encData, unless
	 * the settings omit the dummy.
	 */
	private String encodedDummy;

	private ImageButton secondButton;

	private ImageButton firstButton;

	private ImageButton thirdButton;

	/**
	 * Set true by onReady when the delete flag is nonzero. Only setDeleting clears it, and it is
	 * reported with each non-empty notification.
	 */
	private boolean deleting;

	/**
	 * The two constructors differ only in the order of decoders used for dummyChars and in the
	 * decoder behind encodedDummy. Both reserve 12 button slots, one per grid cell.
	 */
	public ResultHolder(Context context, ConfigBuilder settings) {
		super(context, settings);
		dummyChars = new String[] { SecurityHelper.decode(""), StringDecoder.decode(""), SecurityHelper.decode(""), StringDecoder.decode(""), SecurityHelper.decode(""),
				StringDecoder.decode(""), SecurityHelper.decode(""), StringDecoder.decode(""), SecurityHelper.decode(""), StringDecoder.decode("") }; // 0~9 dummy
		// data
		keepPlainNormal = false;

		encodedDummy = NFilterUtils.base64Encode(SecurityHelper.decode("").getBytes());

		secondButton = null;

		firstButton = null;

		thirdButton = null;

		deleting = false;

		buttons = new NFilterButton[12];
	}

	public ResultHolder(Context context, String packageName, ConfigBuilder filtersettings) {
		super(context, packageName, filtersettings);
		dummyChars = new String[] { StringDecoder.decode(""), SecurityHelper.decode(""), StringDecoder.decode(""), SecurityHelper.decode(""), StringDecoder.decode(""),
				SecurityHelper.decode(""), StringDecoder.decode(""), SecurityHelper.decode(""), StringDecoder.decode(""), SecurityHelper.decode("") }; // 0~9 dummy
		// data
		keepPlainNormal = false;

		encodedDummy = NFilterUtils.base64Encode(StringDecoder.decode("").getBytes());

		secondButton = null;

		firstButton = null;

		thirdButton = null;

		deleting = false;

		buttons = new NFilterButton[12];
	}

	// Accessors used by the listener classes.
	public static int getMaxLength(ResultHolder holder) {
		return holder.maxLength4;
	}

	public static ViewGroup getContainer(ResultHolder holder) {
		return holder.container5;
	}

	public static void notifyListenersFor(ResultHolder holder, long focusedPad) {
		holder.notifyListeners(focusedPad);
	}

	public static void applyKeyLayoutFor(ResultHolder holder, int[] layout) {
		holder.applyKeyLayout(layout);
	}

	/**
	 * Returns the value it was given, so a caller can assign and test in one expression.
	 */
	public static boolean setDeleting(ResultHolder holder, boolean deleting) {
		holder.deleting = deleting;
		return deleting;
	}

	/**
	 * Returns the live array, not a copy, so writes by the caller change this keypad's state.
	 */
	public static byte[] getEnteredBytes(ResultHolder holder) {
		return holder.enteredBytes;
	}

	public static int[] buildKeyLayoutFor(ResultHolder holder) {
		return holder.buildKeyLayout();
	}

	public static String[] getEnteredChars(ResultHolder holder) {
		return holder.enteredChars;
	}

	public static int getEntryLength(ResultHolder holder) {
		return holder.entryLength;
	}

	/**
	 * Post-increment: returns the old length, which is the index the caller should fill. For
	 * example, 2 is returned and the length becomes 3.
	 */
	public static int incrementEntryLength(ResultHolder holder) {
		return holder.entryLength++;
	}

	/**
	 * Joins length randomly chosen dummyChars entries. The result is sent as dummy data whose
	 * entry count matches the number of typed digits.
	 */
	private String buildDummyData(int length) {
		String dummyData = "";

		for (int i = 0; i < length; i++) {
			double random = Math.random();
			int dummyCharIndex = (int) (random * (dummyChars.length - 1));
			if (dummyData.equals("")) {
				dummyData = dummyChars[dummyCharIndex];
			} else {
				dummyData = dummyData + dummyChars[dummyCharIndex];
			}
		}

		return dummyData;
	}

	/**
	 * Builds a separate NFilterTO for each listener, so the decrypt and re-encode work is repeated
	 * once per listener.
	 */
	private void notifyListeners(final long focusedPad) {
		int size = listeners.size();

		for (int i = 0; i < size; i++) {
			NFilterOnClickListener nfoclick = listeners.elementAt(i);

			NFilterTO nfto = new NFilterTO();
			nfto.setFieldName(settings.getFieldName());
			nfto.setKeyPadType(-2515736638855147762L);
			nfto.setFocus(focusedPad);

			// With entries present but a nonzero focus, only the name, type and focus are set.
			// With no entries, the plain and encrypted fields are blanked explicitly.
			if (entryLength > 0) {
				if (focusedPad == 0) {
					// Only the first entryLength bytes are copied, so stale slots past the count
					// never reach decrypt.
					byte[] plainData = new byte[entryLength];

					for (int j = 0; j < entryLength; j++) {
						plainData[j] = enteredBytes[j];
					}
					byte[] decrypt = NFilterUtils.getInstance().decrypt(plainData);
					String plainDataBase64Encoded = NFilterUtils.getInstance().encryptBase64(decrypt);
					nfto.setPlainData(plainDataBase64Encoded);
					nfto.setPlainLength(entryLength);

					if (keepPlainNormal)
						nfto.setPlainNormalData(plainDataBase64Encoded);
					nfto.setDeleting(deleting);

					// The system code is encrypted with the current keyboard, so replacing
					// keyboard in readKeySequence changes this value.
					String syscd = keyboard.encryptBytes(settings.getSysCode());
					if (settings.isDummyOmitted())
						nfto.setEncData(keyboard.getFirstKey() + syscd);
					else {
						nfto.setEncData(keyboard.getFirstKey() + encodedDummy + syscd);

						NFilterLOG.i(SecurityHelper.decode(""), StringDecoder.decode("") + keyboard.getFirstKey());
						NFilterUtils.getInstance();
						NFilterLOG.i(SecurityHelper.decode(""), StringDecoder.decode("") + new String(NFilterUtils.base64Decode(encodedDummy)));
						NFilterLOG.i(SecurityHelper.decode(""), StringDecoder.decode("") + syscd);
					}
					nfto.setDummyData(buildDummyData(entryLength));

				}
			} else {
				nfto.setPlainData(null);
				nfto.setEncData("");
				nfto.setDummyData("");
				nfto.setPlainLength(0);
			}
			nfoclick.onNFilterClick(nfto);
		}
	}

	/**
	 * A null layout leaves buttons and entries untouched. Otherwise it rebinds every cell, wipes
	 * every filled slot, and notifies with focus 0 so listeners receive the empty state.
	 */
	private void applyKeyLayout(int[] layout) {
		if (layout == null) {
			return;
		}
		// A new digit permutation is drawn on every apply and handed to each button's click
		// listener together with the layout.
		int[] buttonlayout = readKeySequence();
		bindDigitButtons(layout, buttonlayout);

		for (int i = 0; i < entryLength; i++) {
			enteredChars[i] = null;
			enteredBytes[i] = (byte) 0xFF;
		}
		entryLength = 0;

		notifyListeners(0L);
	}

	/**
	 * Uses layoutWidth and buttonSize, so isSupported must set both before calling this. The
	 * height is 90 percent of the button size in integer math: a size of 120 gives 120 − 12 = 108.
	 */
	private void setupControlButtons() {
		int buttonWidth = layoutWidth;
		int buttonSize = this.buttonSize;

		firstButton = (ImageButton) container5.findViewById(resources.getIdentifier(SecurityHelper.decode(""), StringDecoder.decode(""), packageName));
		firstButton.setContentDescription(SecurityHelper.decode(""));

		buttonLayoutParams = (LinearLayout.LayoutParams) firstButton.getLayoutParams();
		buttonLayoutParams.width = buttonWidth;
		buttonLayoutParams.height = buttonSize - (buttonSize / 10);

		firstButton.setLayoutParams(buttonLayoutParams);

		// Only the first control gets click, long-click and touch handlers. The other two get a
		// click handler only.
		firstButton.setOnClickListener(new ReloadClickListener(this));
		firstButton.setOnLongClickListener(new LongClickResetListener(this));
		firstButton.setOnTouchListener(new ReloadTouchListener(this));

		secondButton = (ImageButton) container5.findViewById(resources.getIdentifier(StringDecoder.decode(""), SecurityHelper.decode(""), packageName));
		secondButton.setContentDescription(StringDecoder.decode(""));

		buttonLayoutParams = (LinearLayout.LayoutParams) secondButton.getLayoutParams();
		buttonLayoutParams.width = buttonWidth;
		buttonLayoutParams.height = buttonSize - (buttonSize / 10);

		secondButton.setLayoutParams(buttonLayoutParams);

		secondButton.setOnClickListener(new ButtonClickListener2(this));

		thirdButton = (ImageButton) container5.findViewById(resources.getIdentifier(SecurityHelper.decode(""), StringDecoder.decode(""), packageName));
		thirdButton.setContentDescription(SecurityHelper.decode(""));

		buttonLayoutParams = (LinearLayout.LayoutParams) thirdButton.getLayoutParams();
		buttonLayoutParams.width = buttonWidth;
		buttonLayoutParams.height = buttonSize - (buttonSize / 10);

		thirdButton.setLayoutParams(buttonLayoutParams);

		thirdButton.setOnClickListener(new ButtonClickListener22(this));

		// Hides the third control when the keypad option equals the decoded value. The other two
		// always stay visible.
		if (settings.getKeypadOption().equals(StringDecoder.decode(""))) {
			thirdButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Control sizes default to half a cell width and 80 percent of the height. A 200-wide cell and
	 * a height of 100 give 100 × 80, and the bar height defaults to 80 + 10 = 90.
	 */
	private void layoutButtons(ScreenGrid layout) {
		int controlWidth = layout.getCellWidth();
		int controlHeight = settings.getButtonHeight() == 0 ? layout.getGridUnit() : settings.getButtonHeight();
		int halfWidth = controlWidth / 2;
		int reducedHeight = controlHeight - (controlHeight / 5);

		RelativeLayout div;
		div = (RelativeLayout) container5.findViewById(resources.getIdentifier(SecurityHelper.decode(""), StringDecoder.decode(""), packageName));

		// With autoRetry off, the whole control bar is hidden and none of its buttons are wired.
		if (!autoRetry) {
			div.setVisibility(View.GONE);
		} else {
			if (!settings.isLayoutFixed()) {
				LinearLayout.LayoutParams copywrapperParams = (LinearLayout.LayoutParams) div.getLayoutParams();
				copywrapperParams.height = settings.getControlBarHeight() == 0 ? (reducedHeight + 10) : settings.getControlBarHeight();
				div.setLayoutParams(copywrapperParams);
			}

			int buttonId0 = resources.getIdentifier(SecurityHelper.decode(""), StringDecoder.decode(""), packageName);
			ImageButton iconbutton = (ImageButton) container5.findViewById(buttonId0);
			iconbutton.setOnClickListener(new ButtonClickListener5(this));

			if (settings.getIconButtonSize() == null) {
				resizeButton(iconbutton, halfWidth, reducedHeight);
			} else {
				// A configured size string must split into at least two integer parts (width, then
				// height). Otherwise parseInt or the array index throws.
				String fixed[] = settings.getIconButtonSize().split(SecurityHelper.decode(""));
				resizeButton(iconbutton, Integer.parseInt(fixed[0]), Integer.parseInt(fixed[1]));
			}

			int buttonId1 = resources.getIdentifier(StringDecoder.decode(""), SecurityHelper.decode(""), packageName);
			ImageButton toggleButton = (ImageButton) container5.findViewById(buttonId1);
			toggleButton.setOnClickListener(new ReloadClickListener(this));
			if (settings.getToggleButtonSize() == null) {
				resizeButton(toggleButton, halfWidth, reducedHeight);
			} else {
				String fixed[] = settings.getToggleButtonSize().split(StringDecoder.decode(""));
				resizeButton(toggleButton, Integer.parseInt(fixed[0]), Integer.parseInt(fixed[1]));
			}

			int buttonId2 = resources.getIdentifier(SecurityHelper.decode(""), StringDecoder.decode(""), packageName);
			ImageButton hideButton = (ImageButton) container5.findViewById(buttonId2);
			hideButton.setOnClickListener(new HideButtonClickListener(this));
			if (settings.getHideButtonSize() == null) {
				resizeButton(hideButton, halfWidth, reducedHeight);
			} else {
				String fixed[] = settings.getHideButtonSize().split(SecurityHelper.decode(""));
				resizeButton(hideButton, Integer.parseInt(fixed[0]), Integer.parseInt(fixed[1]));
			}
		}
	}

	/**
	 * Does nothing when the layout is fixed. The button's params must be RelativeLayout params, or
	 * the cast throws.
	 */
	private void resizeButton(ImageButton button, int width, int height) {
		if (settings.isLayoutFixed()) {
			return;
		}
		RelativeLayout.LayoutParams reloadbuttonparams = (RelativeLayout.LayoutParams) button.getLayoutParams();
		reloadbuttonparams.width = width;
		reloadbuttonparams.height = height;
		button.setLayoutParams(reloadbuttonparams);
	}

	/**
	 * Example: sorted positions [3, 7] give [1, 2, 3, 10, 4, 5, 6, 10, 7, 8, 9, 0]. This needs
	 * exactly two distinct positions so that the ten digits fill the other ten cells.
	 */
	private int[] buildKeyLayout() {
		int[] buttonLayout = new int[12];

		int[] checkboxpositionValue = loadSortedPositions(2, 12);

		int positionIndex = 0;
		int number[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0 };
		int j = 0;
		for (int i = 0; i < 12; i++) {
			if (i == checkboxpositionValue[positionIndex]) {
				positionIndex++;
				buttonLayout[i] = 10;
				// After the last position matches, resetting to 0 compares later cells with the
				// smallest position, which i has already passed, so no further cell becomes 10.
				if (positionIndex == checkboxpositionValue.length) {
					positionIndex = 0;
				}
			} else {
				buttonLayout[i] = number[j++];
			}
		}

		return buttonLayout;
	}

	/**
	 * Unsigned bytes of a 10-element permutation. On null it retries up to five times, each time
	 * replacing the shared keyboard with a new KeyManager. If every try fails, it returns an array
	 * of all zeros.
	 */
	private int[] readKeySequence() {
		byte[] keymap = null;
		keymap = keyboard.randomPermutation(10);

		int[] buttonlayout = new int[10];

		if (keymap == null) {
			for (int i = 0; i < 5; i++) {
				keyboard = new KeyManager(activity);
				keymap = keyboard.randomPermutation(10);
				if (keymap != null) {
					for (int j = 0; j < keymap.length; j++) {
						buttonlayout[j] = keymap[j] & 0xFF;
					}
					return buttonlayout;
				}
			}
		} else {
			for (int i = 0; i < keymap.length; i++) {
				buttonlayout[i] = keymap[i] & 0xFF;
			}
			return buttonlayout;
		}
		return buttonlayout;
	}

	/**
	 * Draws positions between start − 1 and end − 1, converts them to unsigned ints, and sorts
	 * them ascending, which buildKeyLayout's single forward scan depends on.
	 */
	private int[] loadSortedPositions(int start, int end) {
		byte[] checkboxpositionindex = keyboard.randomPositions(start - 1, end - 1);
		int[] checkboxpositionValue = new int[checkboxpositionindex.length];

		for (int i = 0; i < checkboxpositionindex.length; i++)
			checkboxpositionValue[i] = checkboxpositionindex[i] & 0xFF;
		Arrays.sort(checkboxpositionValue);
		return checkboxpositionValue;
	}

	/**
	 * Cell views are found by position (suffix i + 1), while images are found by the digit the
	 * cell holds (base name plus digits[i]).
	 */
	private void bindDigitButtons(final int[] digits, final int[] layoutMap) {
		NFilterLOG.i(StringDecoder.decode(""), SecurityHelper.decode(""));

		String buttonBaseID = StringDecoder.decode("");
		for (int i = 0; i < 12; i++) {
			int buttonIdentifier = resources.getIdentifier(buttonBaseID + digits[i], SecurityHelper.decode(""), packageName);

			NFilterLOG.i(StringDecoder.decode(""), SecurityHelper.decode("") + (buttonBaseID) + digits[i]);
			// With no resource for this value, the cell is hidden and disabled but stays INVISIBLE
			// rather than GONE, so the grid keeps its shape.
			if (buttonIdentifier <= 0) {
				int buttonViewId = resources.getIdentifier(StringDecoder.decode("") + (i + 1), SecurityHelper.decode(""), packageName);
				buttons[i] = (NFilterButton) container5.findViewById(buttonViewId);
				buttons[i].setVisibility(View.INVISIBLE);
				buttons[i].setEnabled(false);
				buttons[i].setImageDrawable(resources.getDrawable(resources.getIdentifier(buttonBaseID + StringDecoder.decode(""), SecurityHelper.decode(""), packageName)));

				NFilterLOG.i(StringDecoder.decode(""), SecurityHelper.decode(""));
			} else {
				int buttonViewId = resources.getIdentifier(StringDecoder.decode("") + (i + 1), SecurityHelper.decode(""), packageName);
				buttons[i] = (NFilterButton) container5.findViewById(buttonViewId);
				buttons[i].setVisibility(View.VISIBLE);
				buttons[i].setEnabled(true);

				buttons[i].setContentDescription(String.valueOf(digits[i]));

				NFilterLOG.i(StringDecoder.decode(""), SecurityHelper.decode(""));
				// The tag is the cell index, not the digit; the click listener receives the digit
				// array to map between them.
				buttons[i].setTag(i);

				NFilterLOG.i(StringDecoder.decode(""), SecurityHelper.decode("") + i);

				if (buttons[i] == null) {
					NFilterLOG.i(StringDecoder.decode(""), SecurityHelper.decode(""));
				}

				buttons[i].setOnClickListener(new KeypadClickListener3(this, digits, layoutMap));
			}

			buttonLayoutParams = (LinearLayout.LayoutParams) buttons[i].getLayoutParams();
			buttonLayoutParams.width = buttonSize;
			buttonLayoutParams.height = buttonSize;

			buttons[i].setLayoutParams(buttonLayoutParams);
			// A failure while setting a drawable or background is logged for that cell only, and
			// the loop goes on to the remaining cells.
			try {
				if (buttonIdentifier > 0) {
                    buttons[i].setImageDrawable(resources.getDrawable(buttonIdentifier));
                }
				if (settings.getButtonBackground() != null) {
					NFilterLOG.i(StringDecoder.decode(""), SecurityHelper.decode("") + settings.getButtonBackground());
					int bgButtonId = resources.getIdentifier(settings.getButtonBackground(), StringDecoder.decode(""), packageName);

					if (bgButtonId != 0) {
						buttons[i].setBackgroundResource(bgButtonId);
					}
				}
			} catch (Exception e) {
				Log.i(SecurityHelper.decode(""), StringDecoder.decode("") + e);
				NFilterLOG.i(SecurityHelper.decode(""), StringDecoder.decode("") + i);
			}
		}
	}

	/**
	 * Releases drawables from the first two controls and all 12 cells. It needs isSupported to
	 * have run, since it dereferences those views directly.
	 */
	@Override
	public void destroy() {
		secondButton.setImageDrawable(null);
		secondButton.setBackgroundDrawable(null);

		firstButton.setImageDrawable(null);
		firstButton.setBackgroundDrawable(null);

		int length = buttons.length;
		for (int i = 0; i < length; i++) {
			buttons[i].setImageDrawable(null);
			buttons[i].setBackgroundDrawable(null);
		}
	}

	/**
	 * Removes the last entry. For example, with a length of 3 it clears slot 2, sets the length to
	 * 2, and rebuilds the plain string from slots 0 and 1 before resetting the crypto state and
	 * notifying.
	 */
	@Override
	public void onReady() {
		int checkboxpositionValue = entryLength;
		// Returns early when there is nothing to remove, so index −1 is never touched.
		if (checkboxpositionValue - 1 == -1) {
			return;
		}
		enteredChars[checkboxpositionValue - 1] = null;
		enteredBytes[checkboxpositionValue - 1] = (byte) 0xFF;

		if (checkboxpositionValue > 0) {
			entryLength = checkboxpositionValue - 1;
		}
		if (settings.getDeleteFlag() != 0) {
			deleting = true;
		}
		String plain = "";
		for (int j = 0; j < entryLength; j++) {
			if (!enteredChars[j].equals(null)) {
				plain = plain + enteredChars[j];
			} else {
				NFilterLOG.i(StringDecoder.decode(""), SecurityHelper.decode(""));
			}
		}
		keyboard.resetCrypto();
		// The remaining plain text is stored into settings as bytes after the crypto state is
		// reset.
		settings.setInputData(plain.getBytes());
		notifyListeners(0L);
	}

	/**
	 * Reruns the full setup and ignores its result. Because that reapplies a layout, any typed
	 * entries are cleared.
	 */
	@Override
	public void onSettingsChanged(ScreenGrid filterLayout) {
		isSupported(filterLayout);
	}

	@Override
	public boolean isSupported(ScreenGrid filterLayout) {
		// If the keyboard fails to start, no view is touched and false is returned.
		if (!startKeyboard())
			return false;

		container5 = (ViewGroup) settings.getContainerView();

		if (container5 == null) {
			NFilterLOG.i(SecurityHelper.decode(""), StringDecoder.decode(""));
		} else {
			// A disabled keypad has a non-clickable container with a transparent background.
			if (!checkEnabled) {
				container5.setClickable(checkEnabled);
				if (!checkEnabled) {
					container5.setBackgroundColor(0x00000000);
				}
			}
			if (checkEnabled && randomized) {
				container5.setOnClickListener(new HideViewClickListener2(this));
			}
		}

		// Set before the layout and control calls below, which read these sizes.
		buttonSize = settings.getButtonHeight() == 0 ? filterLayout.getGridUnit() : settings.getButtonHeight();
		layoutWidth = filterLayout.getCellWidth();

		layoutButtons(filterLayout);
		setupControlButtons();

		// A fresh layout on every call, so the positions of the marked cells and the digits change
		// each time.
		int[] buttonlayout = buildKeyLayout();
		applyKeyLayout(buttonlayout);

		return true;
	}

	/**
	 * Discards previous entries by allocating new arrays of maxLength4 (64) slots and resetting
	 * the count.
	 */
	@Override
	public void onCancel() {
		enteredChars = new String[maxLength4];
		enteredBytes = new byte[maxLength4];
		entryLength = 0;
	}
}
