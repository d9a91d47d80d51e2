/*
 * Drives a ten-digit on-screen keypad: isSupported fetches the keypad container, sizes and wires
 * the function and digit buttons, loads a key permutation and resets the input. Entered digits
 * live in the parallel entries and entryBytes arrays, sized to the configured maximum length, with
 * entryCount as the fill level; public static accessors let code outside the class read and change
 * that state. After each change applyEntries packs the input into a transfer object and hands it
 * to every registered NFilterOnClickListener. onReady removes the last digit, onCancel discards
 * all input, and destroy clears button drawables, which requires isSupported to have completed so
 * the buttons exist.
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

public class DigitKeypadView extends RendererBase
{
    /**
     * Per-position strings of the entered digits, used at indexes 0 to entryCount-1 and set back
     * to null on reset or delete.
     */
    private String[] entries = null;
    /**
     * Byte form of each entered digit, kept in step with entries; applyEntries copies only the
     * first entryCount bytes, and cleared slots hold -1.
     */
    private byte[] entryBytes = null;
    /**
     * Number of digits currently held; at 0 applyEntries sends empty data.
     */
    private int entryCount = 0;
    /**
     * Capacity of both input arrays; each constructor replaces the 64 default with the configured
     * maximum length before allocating.
     */
    private int maxLength3 = 64;
    /**
     * Height given to each digit and function button; isSupported sets it from the grid unit or an
     * explicit key height before any button is laid out.
     */
    private int buttonHeight = 50;
    private LinearLayout.LayoutParams layoutParams = null;
    /**
     * Root view of the keypad, taken from settings in isSupported; every button lookup goes
     * through it, so it must be set before layoutButtons, initButtons or bindDigitButtons run.
     */
    private ViewGroup container4;
    /**
     * Two function buttons bound in initButtons; destroy dereferences both, so it throws if
     * initButtons never ran.
     */
    private ImageButton firstButton, secondButton;

    /**
     * Ten pool strings from which buildDummyString draws filler text.
     */
    private String[] dummyChars = null;
    private int defaultSize = 0;
    /**
     * Sent with each nonempty update; onReady sets it when the delete mode setting is nonzero, and
     * setDeleting lets other code change it.
     */
    private boolean deleting = false;
    /**
     * Set only by the three-argument constructor; when true, plain data is also copied into the
     * plain-normal field of each update.
     */
    private boolean showPlainNormal = false;

    /**
     * Builds the keypad without a package name; unlike the other constructor it leaves
     * showPlainNormal false.
     */
    public DigitKeypadView(Context context, ConfigBuilder setting)
    {
        super(context, setting);

        this.dummyChars = new String[]{ViewUtils.decodeString(""), NSaferCrypto.decodeString(""),
                ViewUtils.decodeString(""), NSaferCrypto.decodeString(""),
                ViewUtils.decodeString(""), NSaferCrypto.decodeString(""),
                ViewUtils.decodeString(""), NSaferCrypto.decodeString(""),
                ViewUtils.decodeString(""), NSaferCrypto.decodeString("")};
        NFilterUtils.getInstance();
        NFilterUtils.base64Encode(ViewUtils.decodeString("").getBytes());

        this.firstButton = null;
        this.secondButton = null;
        this.maxLength3 = setting.getMaxLength();
        // Ten digit button slots, filled lazily by bindDigitButtons.
        this.buttons = new NFilterButton[10];
        // Both input arrays share the configured maximum length, so every entry index must stay
        // below it.
        this.entries = new String[this.maxLength3];
        this.entryBytes = new byte[this.maxLength3];
    }

    public DigitKeypadView(Context context, String packageName, ConfigBuilder setting)
    {
        super(context, packageName, setting);

        this.dummyChars = new String[]{NSaferCrypto.decodeString(""), ViewUtils.decodeString(""),
                NSaferCrypto.decodeString(""), ViewUtils.decodeString(""),
                NSaferCrypto.decodeString(""), ViewUtils.decodeString(""),
                NSaferCrypto.decodeString(""), ViewUtils.decodeString(""),
                NSaferCrypto.decodeString(""), ViewUtils.decodeString("")};
        NFilterUtils.getInstance();
        NFilterUtils.base64Encode(NSaferCrypto.decodeString("").getBytes());

        this.firstButton = null;
        this.secondButton = null;
        this.maxLength3 = setting.getMaxLength();
        this.buttons = new NFilterButton[10];
        this.entries = new String[this.maxLength3];
        this.entryBytes = new byte[this.maxLength3];
        this.showPlainNormal = setting.isPlainNormalDataEnabled();
    }

    public static int getEntryCount(DigitKeypadView padView) {
        return padView.entryCount;
    }

    public static ViewGroup getContainer(DigitKeypadView padView) {
        return padView.container4;
    }

    /**
     * Concatenates digitCount randomly chosen pool strings and returns an empty string for zero.
     * The index is Math.random() times (length - 1), truncated, so with ten pool entries it ranges
     * from 0 to 8; for example 0.95 gives 8.55, index 8.
     */
    private String buildDummyString(int digitCount) {
        String result = "";
        for (int i = 0; i < digitCount; i++) {
            double random = Math.random();
            double length = this.dummyChars.length - 1;
            Double.isNaN(length);
            int index = (int) (random * length);
            if (result.equals("")) {
                result = this.dummyChars[index];
            } else {
                result = result + this.dummyChars[index];
            }
        }
        return result;
    }

    /**
     * Lets other classes push the current input with a chosen focus value; only focus 0 carries
     * data for a nonempty input.
     */
    public static void notifyListenersOf(DigitKeypadView padView, long focus) {
        padView.applyEntries(focus);
    }

    public static void applyKeyLayoutOf(DigitKeypadView padView, int[] keys, boolean resetEntries) {
        padView.applyKeyLayout(keys, resetEntries);
    }

    /**
     * Returns the value it was given, so callers can use it inside an expression.
     */
    public static boolean setDeleting(DigitKeypadView padView, boolean deleting) {
        padView.deleting = deleting;
        return deleting;
    }

    /**
     * Returns the live array, not a copy, so writes through it change this keypad's input.
     */
    public static byte[] getEntryBytes(DigitKeypadView padView) {
        return padView.entryBytes;
    }

    /**
     * Requests a ten-byte permutation and turns each byte into an unsigned int through & 0xFF, so
     * byte -1 becomes 255. The result has ten slots, matching the requested size. If every retry
     * also returns null, the freshly allocated array is returned untouched.
     */
    private int[] loadKeyOrder() {
        byte[] loadedKeys = keyboard.getPermutation(10);
        int[] result = new int[10];

        if (loadedKeys == null) {
            // Retries with a fresh key manager up to five times.
            for (int i = 0; i < 5; i ++) {
                // Replacing the field means later encryption calls in applyEntries go through this
                // new manager.
                keyboard = new KeyManager(activity);

                loadedKeys = keyboard.getPermutation(10);
                if(loadedKeys != null) {
                    for (int j = 0; j < loadedKeys.length; j++) {
                        result[j] = (int) (loadedKeys[j] & 0xFF);
                    }
                    break;
                }

            }
            return result;
        }

        for (int i = 0; i < loadedKeys.length; i++) {
            result[i] = (int) (loadedKeys[i] & 0xFF);
        }

        return result;
    }

    public static int[] loadKeyOrderOf(DigitKeypadView padView) {
        return padView.loadKeyOrder();
    }

    /**
     * Returns the live array, not a copy, so writes through it change this keypad's input.
     */
    public static String[] getEntries(DigitKeypadView padView) {
        return padView.entries;
    }

    /**
     * Returns the count before incrementing, so a caller can use the result as the slot for the
     * new digit; with 2 digits stored it returns 2 and leaves the count at 3.
     */
    public static int incrementEntryCount(DigitKeypadView padView) {
        return padView.entryCount++;
    }

    /**
     * Builds a fresh transfer object for each listener, so no two listeners share one. An empty
     * input sends null plain data and empty strings; focus 0 with input decrypts the stored bytes,
     * re-encrypts them as Base64 plain data and attaches encrypted and dummy data; any other focus
     * with input sends only field name, keypad type and focus.
     */
    private void applyEntries(long focus) {
        int size = this.listeners.size();
        for (int i = 0; i < size; i++){

            NFilterOnClickListener listener = (NFilterOnClickListener) this.listeners.elementAt(i);
            NFilterTO transferObject = new NFilterTO();

            transferObject.setFieldName(settings.getFieldName());
            transferObject.setKeyPadType(-2516352365369848050L);
            transferObject.setFocus(focus);

            if (entryCount <= 0) {
                transferObject.setPlainData(null);
                transferObject.setEncData("");
                transferObject.setDummyData("");
                transferObject.setPlainLength(0);

            } else if (focus == 0) {
                // Copies exactly entryCount bytes so that unused slots, which may hold -1 or stale
                // values, stay out of decryption.
                byte[] inner = new byte[entryCount];

                for (int j = 0; j < entryCount; j++) {
                    inner[j] = entryBytes[j];
                }

                String plainData = NFilterUtils.getInstance().encryptBase64(NFilterUtils.getInstance().decrypt(inner));
                transferObject.setPlainData(plainData);
                transferObject.setPlainLength(entryCount);

                if (this.showPlainNormal) {
                    transferObject.setPlainNormalData(plainData);
                }

                transferObject.setDeleting(this.deleting);

                // Encrypted data is the key manager's first key followed by this mapped string;
                // the non-simple format puts a Base64-encoded constant between them.
                String mapData = keyboard.encryptString(settings.getEncryptParam());
                NFilterUtils.getInstance();
                String filePath = NFilterUtils.base64Encode(ViewUtils.decodeString("").getBytes());
                String sessionKey;
                if (!settings.isSimpleEncData()) {
                    transferObject.setEncData(keyboard.getFirstKey() + filePath + mapData);

                } else {
                    sessionKey = keyboard.getFirstKey();

                    transferObject.setEncData(sessionKey + mapData);
                }

                // One pool string per entered digit, so the dummy text grows with the plain
                // length.
                transferObject.setDummyData(buildDummyString(entryCount));
            }

            // Each listener is called only after its object is fully built, in the vector's order.
            listener.onNFilterClick(transferObject);

        }
    }

    /**
     * Does nothing in fixed-size mode; otherwise the cast requires the button to sit in a
     * RelativeLayout.
     */
    private void resizeButton(ImageButton button, int width, int height) {
        if (settings.isFixedSize()) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.width = width;
        params.height = height;
        button.setLayoutParams(params);
    }

    /**
     * Sizes the special-key row and its three buttons. Height comes from computeSpacing(grid, 5,
     * defaultSize) or the configured key height, minus 10. Each button's default width is the grid
     * width minus its half, which rounds up for odd widths: width 1081 gives 1081 - 540 = 541.
     */
    private void layoutButtons(ScreenGrid grid) {
        int height;
        if (this.settings.getKeyHeight() == 0) {
            height = computeSpacing(grid, 5, this.defaultSize);
        } else {
            height = this.settings.getKeyHeight();
        }
        int i = grid.getWidth();
        int firstButtonWidth = i - (i / 2);
        height -= 10;

        ViewGroup containerForSpecialKeys = this.container4.findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""), this.packageName));
        // Without autoRetry the row is hidden and none of its buttons get listeners or sizes.
        if (!autoRetry) {
            containerForSpecialKeys.setVisibility(View.GONE);
        } else {
            if (!this.settings.isFixedSize()) {
                LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) containerForSpecialKeys.getLayoutParams();
                if (this.settings.getFunctionRowHeight() == 0) {
                    // Adds back the 10 subtracted above, so the row keeps the full height while
                    // its buttons are 10 smaller.
                    containerParams.height = height + 10;
                } else {
                    containerParams.height = this.settings.getFunctionRowHeight();
                }
                containerForSpecialKeys.setLayoutParams(containerParams);
            }

            ImageButton refreshKeyButton = this.container4.findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""), this.packageName));
            refreshKeyButton.setOnClickListener(new OwnerClickListener6(this));
            if (this.settings.getRefreshButtonSize() == null) {
                resizeButton(refreshKeyButton, firstButtonWidth, height);
            } else {
                // A custom size is split into width and height, each parsed with Integer.parseInt,
                // which throws NumberFormatException on non-numeric text.
                String[] temp = this.settings.getRefreshButtonSize().split(NSaferCrypto.decodeString(""));
                resizeButton(refreshKeyButton, Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
            }

            ImageButton timedActionButton = this.container4.findViewById(this.resources.getIdentifier(ViewUtils.decodeString(""), NSaferCrypto.decodeString(""), this.packageName));
            timedActionButton.setOnClickListener(new TimedClickListener(this));
            if (this.settings.getTimedButtonSize() == null) {
                resizeButton(timedActionButton, firstButtonWidth, height);
            } else {
                String[] temp = this.settings.getTimedButtonSize().split(ViewUtils.decodeString(""));
                resizeButton(timedActionButton, Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
            }

            ImageButton cancelButton = this.container4.findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""), this.packageName));
            cancelButton.setOnClickListener(new OwnerClickListener7(this));
            if (this.settings.getCancelButtonSize() == null) {
                resizeButton(cancelButton, firstButtonWidth, height);
            } else {
                String[] temp = this.settings.getCancelButtonSize().split(NSaferCrypto.decodeString(""));
                resizeButton(cancelButton, Integer.parseInt(temp[0]), Integer.parseInt(temp[1]));
            }
        }
    }

    /**
     * For each slot p, keyBoardArr[p] chooses which digit image goes on button p, so the shuffled
     * order comes from the array, not from the button ids. A slot whose image resource is missing
     * is logged and left unbound. Button views are looked up once, with ids numbered from 1, and
     * reused on later reshuffles.
     */
    private void bindDigitButtons(int[] keyBoardArr)
    {
        int buttonResId;

        NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));

        String prefix = NSaferCrypto.decodeString("");

        for(int p = 0; p < 10; p++) {
            int position = keyBoardArr[p];

            buttonResId = this.resources.getIdentifier(prefix + position, ViewUtils.decodeString(""), this.packageName);

            if(buttonResId <= 0) {

                NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString("") + prefix + position);

            } else {
                if(buttons[p] == null) {
                    int buttonKeyResId = this.resources.getIdentifier(NSaferCrypto.decodeString("") + (p+1), ViewUtils.decodeString(""), this.packageName);
                    buttons[p] = container4.findViewById(buttonKeyResId);
                }

                if(buttons[p] == null) NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));

                layoutParams = (LinearLayout.LayoutParams)buttons[p].getLayoutParams();
                layoutParams.height = buttonHeight;
                buttons[p].setLayoutParams(layoutParams);
                // The tag holds the slot index, while the content description holds the digit
                // shown on it.
                buttons[p].setTag(Integer.valueOf(p));

                NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString("") + p);
                buttons[p].setContentDescription(String.valueOf(keyBoardArr[p]));

                // Each button gets its own listener, built with the same permutation array.
                buttons[p].setOnClickListener(new KeypadClickListener(this, keyBoardArr));

                // A drawable or background failure is logged for that slot only, so the remaining
                // buttons are still bound.
                try {
                    buttons[p].setImageDrawable(this.resources.getDrawable(buttonResId));
                    if(settings.getKeyBackground() != null){

                        NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString("") + settings.getKeyBackground());

                        // Reuses buttonResId for the background lookup; an id of 0 means no such
                        // resource and keeps the current background.
                        buttonResId = this.resources.getIdentifier(settings.getKeyBackground(), NSaferCrypto.decodeString(""), this.packageName);
                        if(buttonResId != 0) {
                            buttons[p].setBackgroundResource(buttonResId);
                        }
                    }

                } catch(Exception e) {

                    Log.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString("") + e);

                    NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString("") + p);

                }
            }
        }
    }

    /**
     * Rebinds buttons to a new permutation, optionally empties the input, then always notifies
     * listeners with focus 0 so they see the new state. A null permutation returns before any of
     * this.
     */
    private void applyKeyLayout(int[] keys, boolean resetEntries)
    {
        int i = 0;

        if(keys == null) return;

        bindDigitButtons(keys);

        if(resetEntries) {
            for(; i < entryCount; i++) {
                entries[i] = null;
                entryBytes[i] = -1;
            }
            entryCount = 0;
        }

        applyEntries(0);
    }

    public static int getMaxLength(DigitKeypadView padView) {
        return padView.maxLength3;
    }

    /**
     * Reruns the whole setup, which reloads the permutation and clears the input.
     */
    @Override
    public void onSettingsChanged(ScreenGrid grid){
        isSupported(grid);
    }

    /**
     * Returns false when the keyboard cannot start or no keypad view is configured; otherwise runs
     * the full setup and returns true. Order matters: container4 must be set before any lookup,
     * and buttonHeight before layoutButtons and initButtons read it.
     */
    @Override
    public boolean isSupported(ScreenGrid grid) {
        if (!this.startKeyboard()) {
            return false;
        }
        this.container4 = (ViewGroup)this.settings.getKeypadView();

        if (this.container4 == null) {
            NFilterLOG.i(DigitKeypadView.class.getName() + ViewUtils.decodeString(""), NSaferCrypto.decodeString(""));
            return false;
        } else {
            ViewGroup.MarginLayoutParams params;
            if (this.settings.isTopMarginShifted()) {
                params = (ViewGroup.MarginLayoutParams)this.container4.getLayoutParams();
                NFilterLOG.i(DigitKeypadView.class.getName() + ViewUtils.decodeString(""), NSaferCrypto.decodeString("") + params.topMargin);
                NFilterLOG.i(DigitKeypadView.class.getName() + ViewUtils.decodeString(""), NSaferCrypto.decodeString("") + grid.getScaledBaseSize());
                // Moves the keypad up by one scaled base size through a negative top margin.
                params.topMargin = -grid.getScaledBaseSize();
                this.container4.setLayoutParams(params);
            }

            // A disabled keypad stops taking clicks on its container and gets a transparent
            // background (color 0).
            if (!this.checkEnabled) {
                this.container4.setClickable(this.checkEnabled);
                if (!this.checkEnabled) {
                    this.container4.setBackgroundColor(0);
                }
            }

            // Only an enabled, randomized keypad gets a click listener on the container itself.
            if (this.checkEnabled && this.randomized) {
                this.container4.setOnClickListener(new HideViewClickListener(this));
            }

            if (this.settings.getKeyHeight() == 0) {
                this.buttonHeight = grid.getGridUnit();
            } else {
                this.buttonHeight = this.settings.getKeyHeight();
            }

            // 키패드 전체 레이아웃을 초기화한다.
            layoutButtons(grid);
            initButtons();
            // Passing true clears any earlier input, so calling isSupported again starts from
            // empty.
            applyKeyLayout(loadKeyOrder(), true);

            return true;
        }
    }

    /**
     * Drops the image and background drawables of all twelve buttons; every digit slot must
     * already be bound, since a null slot would throw.
     */
    @Override
    public void destroy() {

        this.secondButton.setImageDrawable(null);
        this.secondButton.setBackgroundDrawable(null);
        this.firstButton.setImageDrawable(null);
        this.firstButton.setBackgroundDrawable(null);

        int buttonCount = this.buttons.length;

        for(int i = 0; i < buttonCount; i++) {
            this.buttons[i].setImageDrawable(null);
            this.buttons[i].setBackgroundDrawable(null);
        }

    }

    /**
     * Binds the two fixed function buttons and gives both the shared buttonHeight; the first gets
     * click, long-click and touch listeners, the second only a click listener.
     */
    private void initButtons()
    {
        int resIdRefresh = resources.getIdentifier(ViewUtils.decodeString(""), NSaferCrypto.decodeString(""), this.packageName);
        this.firstButton = (ImageButton) container4.findViewById(resIdRefresh);
        this.firstButton.setContentDescription(ViewUtils.decodeString(""));
        this.layoutParams = (LinearLayout.LayoutParams) this.firstButton.getLayoutParams();
        this.layoutParams.height = this.buttonHeight;
        this.firstButton.setLayoutParams(this.layoutParams);
        this.firstButton.setOnClickListener(new RefreshClickListener(this));
        this.firstButton.setOnLongClickListener(new DigitRepeatLongClickListener(this));
        this.firstButton.setOnTouchListener(new HoldReleaseTouchListener(this));

        int resIdClr = resources.getIdentifier(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""), this.packageName);
        this.secondButton = (ImageButton) container4.findViewById(resIdClr);

        secondButton.setContentDescription(NSaferCrypto.decodeString(""));
        layoutParams = (LinearLayout.LayoutParams) this.secondButton.getLayoutParams();
        layoutParams.height = this.buttonHeight;
        secondButton.setLayoutParams(this.layoutParams);
        secondButton.setOnClickListener(new DigitKeypadReshuffleListener(this));

    }

    /**
     * With no input it only sends an empty update. Otherwise it clears the last slot, lowers
     * entryCount, joins the remaining digit strings, resets the crypto state, stores the joined
     * text in settings as input bytes and notifies listeners. For example, entries a, b, c with
     * count 3 become count 2 and text ab.
     */
    @Override
    public void onReady()
    {
        int i;
        String resultData;

        // True only when entryCount is 0.
        if(entryCount - 1 == -1) {
            applyEntries(0);
            return;
        }

        // Removes the last entered digit and rebuilds the remaining input.
        entries[entryCount - 1] = (String)null;
        entryBytes[entryCount - 1] = -1;
        if(entryCount > 0) entryCount -= 1;

        if(settings.getDeleteMode() != 0) deleting = true;

        resultData = "";
        for(i = 0; i < entryCount; i++) {
            if(entries[i] != null) {
                resultData += entries[i];
            } else {
                NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString(""));
            }
        }

        keyboard.resetCrypto();

        settings.setInputBytes(resultData.getBytes());
        applyEntries(0);

    }

    /**
     * Allocates fresh arrays instead of clearing slots, keeps the button bindings and sends no
     * update to listeners.
     */
    @Override
    public void onCancel() {

        this.entries = new String[this.maxLength3];
        this.entryBytes = new byte[this.maxLength3];
        this.entryCount = 0;

    }
}
