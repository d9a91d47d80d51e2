/*
 * Drives a ten-key keypad whose key positions come from a KeyManager permutation, and records each
 * press as one encrypted byte, a string of random digits and a digest character. isSupported finds
 * the container, schedules it and a loading layout to appear, wires the extra buttons and applies
 * a first key order. applyKeys redraws the keys and, when told the order changed, clears all
 * input. Each press (onKeyPressed) or delete (onReady) updates the parallel arrays typedValues,
 * typedBytes and typedChars at the pressCount position, saves the joined digit strings through the
 * config and notifies listeners. notifyKeyListenersWith builds one NFilterTO per listener carrying
 * encrypted and encoded forms of the bytes typed so far.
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

/**
 * typedValues, typedBytes and typedChars share the length keyCount, and pressCount counts how many
 * leading slots are filled.
 */
public class RendererAlt extends RendererBase {

    private ViewGroup keypadContainer;
    private LinearLayout keypadLayout;
    private LinearLayout loadingLayout;
    /**
     * Maximum input length; both constructors replace it from the config, so 18 holds only until
     * then.
     */
    public int keyCount = 18;
    /**
     * Number of filled slots, from 0 to keyCount; the next press writes at this index.
     */
    public int pressCount = 0;
    public int unusedCounter;
    /**
     * Per-slot digest characters; 0 marks an empty slot and is skipped when joining.
     */
    public char[] typedChars = null;
    /**
     * Per-slot random digit strings, concatenated in slot order and saved through
     * config.saveBytes.
     */
    public String[] typedValues = null;
    public LinearLayout.LayoutParams linearLayoutParams = null;
    public ViewGroup.LayoutParams viewLayoutParams = null;
    public RelativeLayout.LayoutParams relativeLayoutParams = null;
    /**
     * When true, listeners also receive plainNormalData.
     */
    public boolean secureMode;
    /**
     * Base64 text placed between the first key and the final key in EncData unless direct
     * encryption is on.
     */
    private String encodedPrefix;
    /**
     * Set by onReady in delete mode and cleared by the next press; forwarded to listeners.
     */
    private boolean deleting;
    private boolean plainDataEnabled;
    /**
     * Set in isSupported from the real display height.
     */
    private int screenHeight;
    /**
     * Non-zero only in full-screen mode.
     */
    private int statusBarHeight;
    private View parentView;
    /**
     * Per-slot encrypted byte; -1 marks a cleared slot.
     */
    public byte[] typedBytes = null;
    public String[] keyLabels2;
    /**
     * Stays -1 until setSelectedIndex is called.
     */
    private int selectedIndex;
    private ConfigBuilder config;

    /**
     * Reads key count, flags and parent view from the config and sizes the three input arrays to
     * keyCount, while buttons always has room for ten keys.
     */
    public RendererAlt(Context mContext, ConfigBuilder mConfig) {
        super(mContext, mConfig);
        config = mConfig;
        keyLabels2 = new String[] { NSaferCrypto.decodeString(""), NFilterTO.decodeString(""),
                NSaferCrypto.decodeString(""), NFilterTO.decodeString(""), NSaferCrypto.decodeString(""),
                NFilterTO.decodeString(""), NSaferCrypto.decodeString(""), NFilterTO.decodeString(""),
                NSaferCrypto.decodeString(""), NFilterTO.decodeString("") };
        secureMode = false;
        keypadContainer = null;
        keypadLayout = null;
        loadingLayout = null;
        encodedPrefix = NFilterUtils.base64Encode(NSaferCrypto.decodeString("").getBytes());
        deleting = false;
        plainDataEnabled = false;
        screenHeight = 0;
        statusBarHeight = 0;
        parentView = null;
        selectedIndex = -1;
        keyCount = mConfig.getKeyCount();
        buttons = new ImageButton[10];
        typedValues = new String[keyCount];
        typedBytes = new byte[keyCount];
        typedChars = new char[keyCount];
        secureMode = mConfig.isSecureMode();
        plainDataEnabled = mConfig.isPlainDataEnabled();
        parentView = mConfig.getParentView();
        // The status bar height is looked up only in full-screen mode, where views are found
        // through the activity instead of the parent view.
        if (mConfig.isFullScreen())
            statusBarHeight = NFilterUtils.getStatusBarHeight(activity);
        else
            statusBarHeight = 0;
    }

    /**
     * Performs the same setup as the other constructor, but also hands an explicit package name to
     * the base class; resource lookups below use packageName.
     */
    public RendererAlt(Context mContext, String packageName, ConfigBuilder mConfig) {
        super(mContext, packageName, mConfig);
        config = mConfig;
        keyLabels2 = new String[] { NFilterTO.decodeString(""), NSaferCrypto.decodeString(""),
                NFilterTO.decodeString(""), NSaferCrypto.decodeString(""), NFilterTO.decodeString(""),
                NSaferCrypto.decodeString(""), NFilterTO.decodeString(""), NSaferCrypto.decodeString(""),
                NFilterTO.decodeString(""), NSaferCrypto.decodeString("") };
        secureMode = false;
        keypadContainer = null;
        keypadLayout = null;
        loadingLayout = null;
        encodedPrefix = NFilterUtils.base64Encode(NFilterTO.decodeString("").getBytes());
        deleting = false;
        plainDataEnabled = false;
        screenHeight = 0;
        statusBarHeight = 0;
        parentView = null;
        selectedIndex = -1;
        keyCount = mConfig.getKeyCount();
        buttons = new ImageButton[10];
        typedValues = new String[keyCount];
        typedBytes = new byte[keyCount];
        typedChars = new char[keyCount];
        secureMode = mConfig.isSecureMode();
        plainDataEnabled = mConfig.isPlainDataEnabled();
        parentView = mConfig.getParentView();

        if (mConfig.isFullScreen())
            statusBarHeight = NFilterUtils.getStatusBarHeight(activity);
        else
            statusBarHeight = 0;
    }

    /**
     * These static accessors expose private state and methods to code outside the instance, such
     * as listener objects that hold a RendererAlt.
     */
    public static int getScreenHeight(RendererAlt renderer) {
        return renderer.screenHeight;
    }

    /**
     * Stores the index and returns it, so a caller can assign and use it in one expression.
     */
    public static int setSelectedIndex(RendererAlt renderer, int index) {
        renderer.selectedIndex = index;
        return index;
    }

    public static ViewGroup getKeypadContainer(RendererAlt renderer) {
        return renderer.keypadContainer;
    }

    public static LinearLayout getKeypadLayout(RendererAlt renderer) {
        return renderer.keypadLayout;
    }

    public static void notifyKeyListeners(RendererAlt renderer, long focus) {
        renderer.notifyKeyListenersWith(focus);
    }

    public static void pressKey(RendererAlt renderer, View pView, int[] pEntries) {
        renderer.onKeyPressed(pView, pEntries);
    }

    public static void applyKeysFor(RendererAlt renderer, int[] pEntries, boolean pChanged) {
        renderer.applyKeys(pEntries, pChanged);
    }

    public static int[] generateKeyOrderFor(RendererAlt renderer) {
        return renderer.generateKeyOrder();
    }

    public static int getStatusBarHeight(RendererAlt renderer) {
        return renderer.statusBarHeight;
    }

    public static int getSelectedIndex(RendererAlt renderer) {
        return renderer.selectedIndex;
    }

    public static LinearLayout getLoadingLayout(RendererAlt renderer) {
        return renderer.loadingLayout;
    }

    /**
     * Starts the keyboard and returns false if that fails. Otherwise it finds the container, hides
     * it, records the screen height, schedules the layouts to appear, wires the buttons and
     * applies a fresh key order with input cleared. The ScreenGrid argument is not read.
     */
    @Override
    public boolean isSupported(ScreenGrid mLayout) {
        boolean result = startKeyboard();
        if(!result){
            return false;
        }
        int resId = resources.getIdentifier(NFilterTO.decodeString(""),
                NSaferCrypto.decodeString(""),
                packageName);
        NFilterLOG.i(NFilterTO.decodeString(""), NSaferCrypto.decodeString("") + resId + NFilterTO.decodeString("") + config.isFullScreen());

        // Outside full screen the container is searched under the parent view; in full screen it
        // is searched in the activity.
        if (!config.isFullScreen()) {
            keypadContainer = (ViewGroup) parentView
                    .findViewById(resId);
        } else {
            keypadContainer = (ViewGroup) activity
                    .findViewById(resId);
        }

        // Left invisible here; the runnable posted in scheduleShow runs 200 ms later.
        if (keypadContainer != null)
            keypadContainer.setVisibility(View.INVISIBLE);

        screenHeight = NFilterUtils.getRealDisplaySize(context)[1];

        // Must run after keypadContainer is set, because scheduleShow posts on it and
        // findViewByName searches in it outside full screen.
        setupViews();
        bindButtons();

        // Passing true marks the order as changed, so any earlier input is cleared before
        // listeners are notified.
        applyKeys(generateKeyOrder(), true);

        return true;
    }

    private void setupViews(){
        prepareLoadingLayout();
        scheduleShow();
    }

    /**
     * Deletes the newest slot: it clears the slot, decrements pressCount, and marks deleting when
     * the config's delete mode is non-zero. It then rebuilds the saved digit string from the
     * remaining slots, resets the keyboard crypto and notifies listeners with focus 0. With no
     * input it returns at once.
     */
    @Override
    public void onReady() {

        if (pressCount - 1 == -1)
            return;

        typedValues[pressCount - 1] = null;
        typedChars[pressCount - 1] = 0;
        typedBytes[pressCount - 1] = -1;

        if (pressCount > 0)
            --pressCount;

        // Any non-zero delete mode sets the flag; the next key press clears it again.
        if (config.isDeleteMode() != 0)
            deleting = true;
        String string = "";
        // Only the slots still below pressCount are joined; for example, after deleting the third
        // of three, slots 0 and 1 remain.
        for (int i = 0; i < pressCount; i++) {
            if (!typedValues[i].equals(null)) {
                string += typedValues[i];
            } else
                NFilterLOG.i(NFilterTO.decodeString(""),
                        NSaferCrypto.decodeString("")
                );
        }

        keyboard.resetCrypto();
        config.saveBytes(string.getBytes());
        notifyKeyListenersWith(0);
    }

    /**
     * Discards all input by replacing the three arrays with fresh ones of length keyCount and
     * zeroing pressCount; listeners are not notified here.
     */
    @Override
    public void onCancel() {
        typedValues = new String[keyCount];
        typedBytes = new byte[keyCount];
        typedChars = new char[keyCount];
        pressCount = 0;
    }

    /**
     * Requires keypadContainer to be non-null; the runnable runs 200 ms after posting.
     */
    private void scheduleShow(){
        keypadContainer.postDelayed(new ShowTopRunnable(this), 200);
    }

    /**
     * If the loading layout is found, it is hidden and a task is posted 100 ms later, ahead of the
     * container's 200 ms task.
     */
    private void prepareLoadingLayout(){

        loadingLayout = (LinearLayout) findViewByName(
                NFilterTO.decodeString(""));

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.INVISIBLE);
            loadingLayout.postDelayed(new ShowLoadingLayoutTask(this), 100);
        }
    }

    /**
     * Wires the optional reshuffle, confirm and clear buttons; each one is skipped when its view
     * is not found.
     */
    private void bindButtons(){
        ImageButton reshuffleButton = (ImageButton) findViewByName(
                NFilterTO.decodeString(""));

        if (reshuffleButton != null) {
            reshuffleButton.setOnClickListener(new RendererAltReshuffleListener(this));
        }

        final ImageButton dismiss2 = (ImageButton) findViewByName(
                NSaferCrypto.decodeString(""));

        if (dismiss2 != null) {
            dismiss2.setOnClickListener(new ConfirmClickListener(this));
            // The confirm button is hidden when vibrateEnabled is set, while the clear button
            // below is shown only then, so with both present just one of them is visible.
            if (vibrateEnabled)
                dismiss2.setVisibility(View.GONE);
        }

        final ImageButton clear = (ImageButton) findViewByName(
                NFilterTO.decodeString(""));

        if (clear != null) {
            clear.setContentDescription(NSaferCrypto.decodeString(""));

            clear.setSoundEffectsEnabled(!config.isSoundDisabled());

            // Index 0 of getButtonResIds sets the image and index 1 the background; a lookup
            // result of 0 or less keeps the layout's default.
            int backgroundResId = getResourceId(config.getButtonResIds()[0], ResourceIds.TYPE_DRAWABLE);
            if (backgroundResId > 0) {
                clear.setImageResource(backgroundResId);
            }
            int buttonResId = getResourceId(config.getButtonResIds()[1], ResourceIds.TYPE_DRAWABLE);
            if (buttonResId > 0) {
                clear.setBackgroundResource(buttonResId);
            }

            // The cast requires the clear button's layout params to be LinearLayout params,
            // otherwise a ClassCastException is thrown.
            clear.setLayoutParams((LinearLayout.LayoutParams) clear.getLayoutParams());
            // Click, long-click and touch-release handlers are all attached to the same clear
            // button.
            clear.setOnClickListener(new FbClickListener(this));
            clear.setOnLongClickListener(new ClearLongClickListener(this));
            clear.setOnTouchListener(new TouchReleaseListener(this));

            if (vibrateEnabled)
                clear.setVisibility(View.VISIBLE);
            else {
                clear.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Re-runs only the loading layout and show scheduling; keys and button bindings stay as they
     * were.
     */
    @Override
    public void onSettingsChanged(ScreenGrid mLayout) {
        setupViews();
    }

    /**
     * Expects all ten buttons to be bound already by updateKeyImages, since each slot is
     * dereferenced.
     */
    public void clearButtonImages() {
        int length = buttons.length;

        for (int i = 0; i < length; i++) {
            buttons[i].setImageDrawable(null);
            buttons[i].setBackgroundResource(0);
        }
    }

    /**
     * Outside full screen, names are resolved as id resources inside keypadContainer, which must
     * already be set; in full screen the base class lookup is used.
     */
    @Override
    public View findViewByName(String pName) {
        if (!config.isFullScreen()) {
            return keypadContainer.findViewById(getResourceId(pName,
                    ResourceIds.TYPE_ID));
        }
        return super.findViewByName(pName);
    }

    /**
     * Linear search that returns the first index in keys equal to value, or -1 if absent; for
     * example, 4 in {7,4,4} gives 1.
     */
    private int indexOfValue(Integer value, int[] keys) {
        int position = -1;
        NFilterLOG
                .i(NFilterTO.decodeString(""),
                        NSaferCrypto.decodeString(""));

        for (int i = 0; i < keys.length; i++) {
            if (value.intValue() == keys[i]) {
                position = i;
                break;
            }
        }

        NFilterLOG.i(NFilterTO.decodeString(""),
                NSaferCrypto.decodeString("") + position);

        return position;
    }

    // Stores one character of the digest for the latest key and returns all stored characters
    private String buildDummyString(String sumString, int pressCount2) {
        StringBuffer out = new StringBuffer();

        NFilterUtils.getInstance().permutation(keyCount);

        // Slot pressCount - 1 is the newest key, so pressCount must be at least 1; the pressCount2
        // argument is not read.
        typedChars[pressCount - 1] = sumString.charAt(1);

        // Empty slots hold 0 and are skipped, so only filled slots with a non-zero character
        // appear in the result.
        for (char buffer : typedChars) {
            if (buffer != 0) {
                out.append(buffer);
            }
        }

        return out.toString();
    }

    /**
     * Sends a new NFilterTO to each listener with the field name, a fixed keypad type and the
     * focus. The data fields are filled only when input exists and focus is 0. With no input they
     * are set to empty values, and with input but non-zero focus they keep the transfer object's
     * defaults.
     */
    private void notifyKeyListenersWith(long focus) {
        if (listeners == null) {
            return;
        }

        int i = 0;
        int size = listeners.size();

        while (i < size) {
            NFilterOnClickListener listener = (NFilterOnClickListener) listeners.elementAt(i);

            NFilterTO transferObj = new NFilterTO();
            transferObj.setFieldName(config.getFieldName());
            transferObj.setKeyPadType(-2516352365369848050L);
            transferObj.setFocus(focus);

            if (pressCount > 0) {
                if (focus == 0) {
                    // Copies only the filled prefix of typedBytes; for example, pressCount 3
                    // copies typedBytes[0..2].
                    byte[] plainData = new byte[pressCount];

                    for (int j = 0; j < pressCount; j++) {
                        plainData[j] = typedBytes[j];
                    }

                    byte[] encData = NFilterUtils.getInstance().decrypt(
                            plainData);

                    String plainNormalData = NFilterUtils.getInstance()
                            .encryptBase64(encData);

                    // An exception while building the AES data is printed and skipped, so the
                    // remaining fields are still set.
                    try {

                        String nsaeEncData = keyboard.getCurrentKey();

                        transferObj.setAESEncData(CryptoUtil.getInstance()
                                .encryptAes(encryptString(nsaeEncData), encData));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (plainDataEnabled) {
                        transferObj.setPlainData(NFilterUtils
                                .base64Encode(plainData));
                    }
                    transferObj.setPlainLength(pressCount);
                    if (secureMode) {
                        transferObj.setPlainNormalData(plainNormalData);

                    }

                    transferObj.setDeleting(deleting);

                    // EncData always starts with the keyboard's first key and ends with this
                    // encrypted key prefix; encodedPrefix is placed between them only when direct
                    // encryption is off.
                    String finalKey = keyboard.encryptString(config.getKeyPrefix());

                    if (config.isDirectEncryption()) {
                        transferObj.setEncData(keyboard.getFirstKey() + finalKey);

                        NFilterLOG.i(NFilterTO.decodeString(""),
                                NSaferCrypto.decodeString("") + keyboard.getFirstKey());
                        NFilterLOG.i(NFilterTO.decodeString(""),
                                NSaferCrypto.decodeString("") + finalKey);
                    } else {
                        transferObj.setEncData(keyboard.getFirstKey() + encodedPrefix + finalKey);

                        NFilterLOG.i(NFilterTO.decodeString(""),
                                NSaferCrypto.decodeString("") + keyboard.getFirstKey());
                        NFilterLOG.i(NFilterTO.decodeString(""),
                                NSaferCrypto.decodeString("")
                                        + new String(NFilterUtils.base64Decode(encodedPrefix)));
                        NFilterLOG.i(NFilterTO.decodeString(""),
                                NSaferCrypto.decodeString("") + finalKey);
                    }

                    // The SHA-256 text of the typed bytes feeds buildDummyString, which stores its
                    // character at index 1 into the newest slot; with several listeners the same
                    // slot is rewritten with the same character.
                    String sumString = NFilterUtils.getInstance()
                            .getSHA256(new String(plainData));

                    String dummyString = buildDummyString(sumString, pressCount);

                    transferObj.setDummyData(dummyString);

                    // encData is rebuilt on each loop pass, so zeroing it here does not affect the
                    // next listener.
                    for (int j = 0; j < encData.length; j++) {
                        encData[j] = 0;
                    }
                }
            } else {
                transferObj.setPlainData(null);
                transferObj.setEncData("");
                transferObj.setDummyData("");
                transferObj.setPlainLength(0);
            }
            i++;

            listener.onNFilterClick(transferObj);
        }
    }

    /**
     * Records one key press and ignores it when all keyCount slots are full. It builds a random
     * digit string with the pressed value at a random index and stores one encrypted byte for the
     * new slot. Then it saves the joined digit strings and notifies listeners with focus 0.
     */
    private void onKeyPressed(View pView, int[] pEntries) {
        deleting = false;

        if (keyCount == pressCount) {
            return;
        }

        // Both bytes are read as unsigned: the first sets how many digits randomDigits returns,
        // the second picks the index that receives the real value.
        byte[] keyData = keyboard.randomPair(1, 10);
        int nPos = keyData[0] & 0xFF;
        int index = keyData[1] & 0xFF;

        int[] keys = keyboard.randomDigits(nPos);

        // In mode C the stored value is the position of the button's tag in pEntries; otherwise it
        // is the tag itself, which updateKeyImages set to the button index.
        if (KeypadMode.C.name().equals(config.getModeName())) {
            keys[index] = indexOfValue((Integer) pView.getTag(), pEntries);
            NFilterLOG.i(NSaferCrypto.decodeString(""),
                    NFilterTO.decodeString(""));
            NFilterLOG.i(NSaferCrypto.decodeString(""),
                    NFilterTO.decodeString(""));
        } else {
            keys[index] = (Integer) pView.getTag();
        }

        int j = 0;
        String keyString = "";
        int count = keys.length;

        // Joins the digits with no separator; for example, {3,0,7} gives "307".
        while (j < count) {
            keyString += (keys[j] + "");
            j++;
        }
        j = 0;
        String preString = "";
        count = pressCount;
        // Builds a prefix with one repetition per earlier slot; the pressed value is appended
        // after it.
        while (j < count) {
            preString += NSaferCrypto.decodeString("");
            j++;
        }

        // Only the byte at the current input position is kept
        if (KeypadMode.C.name().equals(config.getModeName())) {
            StringBuilder sb = new StringBuilder();
            sb.append(preString);
            sb.append((Integer) pView.getTag());
            preString = sb.toString();
            byte[] encryptedNSaferData = NFilterUtils.getInstance().nSaferEncryptIntenal(preString.getBytes());
            // The whole prefix plus value is encrypted, but only the byte at index pressCount is
            // stored for this slot.
            typedBytes[pressCount] = encryptedNSaferData[pressCount];
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(preString);
            // Outside mode C the tag is a button index, so pEntries maps it to the shown key
            // number; for example, tag 2 with pEntries {5,8,1,...} appends 1.
            sb.append(pEntries[(Integer) pView.getTag()]);
            preString = sb.toString();
            byte[] encByte = NFilterUtils.getInstance().nSaferEncryptIntenal(preString.getBytes());
            typedBytes[pressCount] = encByte[pressCount];

        }
        // The slot is filled before pressCount advances, which keeps typedValues, typedBytes and
        // the count aligned.
        typedValues[pressCount] = keyString;
        pressCount++;

        int i = 0;
        String string = "";
        while (i < pressCount) {
            if (!typedValues[i].equals(null)) {
                string += typedValues[i];
            } else {
                NFilterLOG.i(NFilterTO.decodeString(""),
                        NSaferCrypto.decodeString(""));
            }
            i++;
        }

        // The saved bytes are the digit strings of all filled slots, concatenated in order.
        config.saveBytes(string.getBytes());
        notifyKeyListenersWith(0);
    }

    /**
     * Returns ten key numbers from the keyboard's permutation, read as unsigned. If none is
     * available it replaces the keyboard up to five times, and if every attempt fails it returns
     * all zeros.
     */
    public int[] randomizeKeyOrder() {
        int[] keys = new int[10];

        byte[] keyOrder = keyboard.getPermutation(10);

        if (keyOrder == null) {
            boolean success = false;

            for (int idx = 0; idx < 5; idx++) {
                keyboard = new KeyManager(activity);
                keyOrder = keyboard.randomPermutation(10);

                if (keyOrder != null) {
                    success = true;
                    break;
                }
            }

            if (success) {
                for (int key = 0; key < keyOrder.length; key++) {
                    keys[key] = keyOrder[key] & 0xFF;
                }
            }
        } else {
            for (int n = 0; n < keyOrder.length; n++) {
                keys[n] = keyOrder[n] & 0xFF;
            }
        }

        return keys;
    }

    /**
     * Picks the key number each of the ten buttons shows, looks up its drawable by name, then
     * binds, tags, describes and loads the button. Buttons whose drawable is not found are left
     * unchanged.
     */
    private void updateKeyImages(int[] pEntries) {
        NFilterLOG.i(NFilterTO.decodeString(""),
                NSaferCrypto.decodeString(""));

        String buttonPrefix = NFilterTO.decodeString("");

        for (int i = 0; i < 10; i++) {
            int keyNumber;
            if (KeypadMode.C.name().equals(config.getModeName())) {
                // Mode C keeps a fixed layout: position 0 shows 1, position 8 shows 9 and position
                // 9 shows 0.
                keyNumber = (i == 9) ? 0 : i + 1;
            } else {
                keyNumber = pEntries[i];
            }
            int btnId = resources.getIdentifier(
                    buttonPrefix + keyNumber + NSaferCrypto.decodeString(""),
                    NFilterTO.decodeString(""),
                    packageName);

            if (btnId > 0) {
                // Each button is looked up once by name with suffix i + 1 and then cached in
                // buttons.
                if (buttons[i] == null) {
                    buttons[i] = (ImageButton) findViewByName(
                            NSaferCrypto.decodeString("") + (i + 1));
                }
                if (buttons[i] == null)
                    NFilterLOG.i(NFilterTO.decodeString(""),
                            NSaferCrypto.decodeString(""));

                // The tag decides what onKeyPressed reads: the key number in mode C, the button
                // index otherwise.
                if (KeypadMode.C.name().equals(config.getModeName())) {
                    buttons[i].setTag(keyNumber);
                    NFilterLOG.i(NFilterTO.decodeString(""),
                            NSaferCrypto.decodeString("") + pEntries[i]);
                } else {
                    buttons[i].setTag(i);
                    NFilterLOG.i(NFilterTO.decodeString(""),
                            NSaferCrypto.decodeString("") + i);
                }
                buttons[i].setContentDescription(String.valueOf(keyNumber));

                // Touch mode installs a touch listener, otherwise a click listener; either one
                // captures this pEntries, so a new order needs a new call here.
                if (config.isTouchMode()) {
                    buttons[i]
                            .setOnTouchListener(new FbTouchListener(this, pEntries));
                } else {
                    buttons[i].setOnClickListener(new FbPadClickListener(this, pEntries));
                }

                // If loading the drawable fails, the error is logged and the button keeps its
                // previous image.
                try {
                    buttons[i].setImageDrawable(resources.getDrawable(btnId));
                } catch (Exception e) {
                    Log.i(NFilterTO.decodeString(""),
                            NSaferCrypto.decodeString("") + e);
                    NFilterLOG.i(NFilterTO.decodeString(""),
                            NSaferCrypto.decodeString("") + i);
                }
            } else {
                NFilterLOG.i(NSaferCrypto.decodeString(""),
                        NFilterTO.decodeString("") + buttonPrefix + keyNumber);
            }
        }
    }

    /**
     * Always requests a fresh randomPermutation; if it fails it tries five new KeyManagers, and if
     * all of those fail it returns ten zeros.
     */
    private int[] generateKeyOrder() {
        int[] outvalues = new int[10];
        byte[] inBytes = keyboard.randomPermutation(10);

        if (inBytes == null) {

            for (int i = 0; i < 5; i++) {
                keyboard = new KeyManager(activity);
                inBytes = keyboard.randomPermutation(10);
                if (inBytes != null) {
                    for (int j = 0; j < inBytes.length; j++) {
                        outvalues[j] = inBytes[j] & 0xFF;
                    }
                    return outvalues;
                }
            }
            return outvalues;
        }
        for (int i = 0; i < inBytes.length; i++) {
            outvalues[i] = inBytes[i] & 0xFF;
        }

        return outvalues;
    }

    /**
     * Redraws the keys for the given order and, when pChanged is true, clears every filled slot
     * and resets pressCount. Listeners are always notified afterward with focus 0, so after a
     * reshuffle they receive empty data. A null order does nothing.
     */
    private void applyKeys(int[] pEntries, boolean pChanged) {
        if (pEntries == null)
            return;

        updateKeyImages(pEntries);

        if (pChanged) {
            for (int index = 0; index < pressCount; index++) {
                typedValues[index] = null;
                // -1 marks a cleared byte, the same marker onReady uses.
                typedBytes[index] = -1;
                typedChars[index] = 0;
            }
            pressCount = 0;
        }

        notifyKeyListenersWith(0);
    }

}
