/*
 * Renders a 12-slot numeric keypad with ten digit keys and blank slots at random positions, stores
 * each key press as one encrypted byte plus a decoy digit row, and reports the entered state to
 * registered listeners. isSupported drives setup: it sizes keys from the ScreenGrid, then runs
 * layoutFor, bindButtons and applyKeys, which takes a layout from buildKeyLayout and wires each
 * slot in bindKeys. recordInput adds an entry and onReady removes the last one, and both end in
 * dispatchClick, which builds an NFilterTO for every listener from byteBuffer and count. count,
 * digitStrings, byteBuffer and mappedIndices are shared state that these steps keep in step, and
 * release, destroy and onCancel clear or replace it.
 */
package com.melvivio.nfilter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

import java.util.Arrays;

/**
 * Extends RendererBase, whose fields used here (settings, keyboard, resources, buttons, listeners,
 * activity and flags such as enhanced, autoRetry, checkEnabled) are not declared in this class.
 */
public class ActionHost extends RendererBase {
    /**
     * Key size in pixels, set in isSupported before layoutFor, bindButtons and bindKeys read it;
     * width is the grid cell width, height the grid unit, a tablet-scaled unit or the configured
     * key height.
     */
    private int buttonWidth;
    private int buttonHeight;
    /**
     * Root layout holding the keys; isSupported takes it from settings.getKeypadView() or finds it
     * in the activity, and findViewByName searches it when the activity layout is not used.
     */
    private LinearLayout keypadLayout;
    /**
     * Base64 of a fixed string, placed between the first key and the encrypted key in encData
     * unless settings.omitsPrefix(); release sets it to null.
     */
    private String encodedPrefix;
    /**
     * Number of digits entered so far and the index of the next free slot in digitStrings,
     * byteBuffer and charBuffer; it stays between 0 and keyCount.
     */
    private int count;
    /**
     * Sized to keyCount; only onReady writes to it, clearing the last slot.
     */
    private char[] charBuffer;
    /**
     * Maximum input length from config.getMaxLength(); it sizes the three per-digit buffers and
     * the permutation in permuteString, and recordInput ignores presses once count reaches it.
     */
    private int keyCount;

    private ImageButton backspaceButton;
    private ImageButton resetButton;
    private ImageButton actionButton;
    private Button textButton;
    private ImageButton rightAuxButton;
    private ImageButton leftAuxButton;

    /**
     * One decoy digit row per entered digit, concatenated in order into settings.setInputData each
     * time the input changes.
     */
    private String[] digitStrings;
    /**
     * One encrypted byte per entered digit; dispatchClick copies the first count bytes and
     * decrypts them, and cleared slots are set to -1 or 0.
     */
    private byte[] byteBuffer;
    /**
     * Turn on optional NFilterTO fields: plainDataEnabled adds base64 of the encrypted bytes,
     * plainNormalEnabled adds the base64 text of the decrypted bytes.
     */
    private boolean plainNormalEnabled;
    private boolean plainDataEnabled;
    /**
     * Set by onReady when the delete mode is non-zero and cleared by the next recordInput; copied
     * into every NFilterTO that carries data.
     */
    private boolean deleting;

    private boolean talkbackEnabled;
    /**
     * -1 until set; read and written only through the static getSelectedIndex and setSelectedIndex
     * helpers.
     */
    private int selectedIndex;
    /**
     * When true, applyKeys draws a fresh random permutation and wipes entered digits,
     * onSettingsChanged reshuffles, and dispatchClick also reports focus 1000, which it drops
     * otherwise.
     */
    private boolean clearOnFinish;
    /**
     * Drawable id resolved from layoutName in bindKeys; 0 means not found and leaves each key's
     * per-slot background in place.
     */
    private int backgroundRes;
    /**
     * Border panel and background panel, looked up by name in isSupported only when a border or
     * background color is configured.
     */
    private ViewGroup topPanel;
    private ViewGroup bottomPanel;
    /**
     * Slot number (0..11) of each enabled key in slot order, filled by bindKeys; indexOf(Integer)
     * maps a slot back to its ordinal, and the ten entries cap how many keys may be enabled.
     */
    private int[] mappedIndices;
    /**
     * Accessibility texts from the config: actionDescription for the action button, noHeadsetDesc
     * passed to every NFilterButton key.
     */
    private String actionDescription;
    private String noHeadsetDesc;


    /**
     * Fields get defaults first and are then replaced by config values, so sizes and flags come
     * from the config; the 64 in keyCount is overwritten by getMaxLength() before any buffer is
     * allocated.
     */
    public ActionHost(Context context, ConfigBuilder config) {
        super(context, config);
        keyCount = 64;
        String[] labels = {ViewUtils.decodeString(""), NSaferCrypto.decodeString(""), ViewUtils.decodeString(""),
                NSaferCrypto.decodeString(""), ViewUtils.decodeString(""), NSaferCrypto.decodeString(""),
                ViewUtils.decodeString(""), NSaferCrypto.decodeString(""), ViewUtils.decodeString(""),
                NSaferCrypto.decodeString("")};
        encodedPrefix = NFilterUtils.base64Encode(ViewUtils.decodeString("").getBytes());
        plainNormalEnabled = false;
        plainDataEnabled = false;
        deleting = false;
        talkbackEnabled = false;
        clearOnFinish = true;
        count = 0;
        charBuffer = null;
        digitStrings = null;
        byteBuffer = null;
        actionDescription = null;
        noHeadsetDesc = null;
        resetButton = null;
        backspaceButton = null;
        actionButton = null;
        leftAuxButton = null;
        rightAuxButton = null;
        textButton = null;
        selectedIndex = -1;
        backgroundRes = 0;
        mappedIndices = new int[10];

        // A max length of 0 gives empty buffers, and recordInput then returns at once because
        // count already equals keyCount.
        keyCount = config.getMaxLength();
        // Twelve slots for the ten digits plus the blank positions that buildKeyLayout places.
        buttons = new ImageButton[12];
        digitStrings = new String[keyCount];
        byteBuffer = new byte[keyCount];
        charBuffer = new char[keyCount];

        this.plainNormalEnabled = config.isPlainNormalDataEnabled();
        this.plainDataEnabled = config.isPlainDataEnabled();
        this.talkbackEnabled = config.isTalkbackViaSpeaker();
        this.clearOnFinish = config.isClearOnFinish();
        this.actionDescription = config.getActionDescription();
        this.noHeadsetDesc = config.getNoHeadsetDescription();

    }

    /**
     * Same initialisation as the other constructor, with a layout name handed to RendererBase;
     * bindKeys resolves the layoutName field as a background drawable.
     */
    public ActionHost(Context context, String layoutName, ConfigBuilder config) {
        super(context, layoutName, config);
        keyCount = 64;
        String[] labels = {NSaferCrypto.decodeString(""), ViewUtils.decodeString(""), NSaferCrypto.decodeString(""),
                ViewUtils.decodeString(""), NSaferCrypto.decodeString(""), ViewUtils.decodeString(""),
                NSaferCrypto.decodeString(""), ViewUtils.decodeString(""), NSaferCrypto.decodeString(""),
                ViewUtils.decodeString("")};
        encodedPrefix = NFilterUtils.base64Encode(NSaferCrypto.decodeString("").getBytes());
        plainNormalEnabled = false;
        plainDataEnabled = false;
        deleting = false;
        talkbackEnabled = false;
        clearOnFinish = true;
        count = 0;
        charBuffer = null;
        digitStrings = null;
        byteBuffer = null;
        actionDescription = null;
        noHeadsetDesc = null;
        resetButton = null;
        backspaceButton = null;
        actionButton = null;
        leftAuxButton = null;
        rightAuxButton = null;
        textButton = null;
        selectedIndex = -1;
        backgroundRes = 0;
        mappedIndices = new int[10];

        keyCount = config.getMaxLength();
        buttons = new ImageButton[12];
        digitStrings = new String[keyCount];
        byteBuffer = new byte[keyCount];
        charBuffer = new char[keyCount];

        this.plainNormalEnabled = config.isPlainNormalDataEnabled();
        this.plainDataEnabled = config.isPlainDataEnabled();
        this.talkbackEnabled = config.isTalkbackViaSpeaker();
        this.clearOnFinish = config.isClearOnFinish();
        this.actionDescription = config.getActionDescription();
        this.noHeadsetDesc = config.getNoHeadsetDescription();

    }

    /**
     * Static helpers take the host explicitly and read, write or call a private member, so code
     * holding an ActionHost reference can reach that state.
     */
    public static int getSelectedIndex(ActionHost host) {
        return host.selectedIndex;
    }

    /**
     * Returns the value it stores, so the call can be used as an expression.
     */
    public static int setSelectedIndex(ActionHost host, int selectedIndex) {
        host.selectedIndex = selectedIndex;
        return selectedIndex;
    }

    public static int indexOf(ActionHost host, Integer value) {
        return host.indexOf(value);
    }

    public static LinearLayout getKeypadLayout(ActionHost host) {
        return host.keypadLayout;
    }

    /**
     * Tag stored on each enabled key: slot position, a separator, then the key's digit;
     * readTagIndex returns the position part, which recordInput uses to index keys. Example: slot
     * 4 holding digit 5 yields position "4".
     */
    private String makeTag(int position, int value) {
        return position + ViewUtils.decodeString("") + value;
    }

    /**
     * Returns the text before the first separator, the slot position; a view without a tag throws
     * NullPointerException from getTag().toString().
     */
    private String readTagIndex(View view) {
        String tag = view.getTag().toString().trim();
        String[] split = tag.split(NSaferCrypto.decodeString(""));
        return split[0];
    }

    public static String readTagIndex(ActionHost host, View view) {
        return host.readTagIndex(view);
    }

    public static void dispatchClick(ActionHost host, long focus) {
        host.dispatchClick(focus);
    }

    public static void recordInput(ActionHost host, View view, int[] keys, int[] options) {
        host.recordInput(view, keys, options);
    }

    public static void applyKeys(ActionHost host, int[] keys) {
        host.applyKeys(keys);
    }


    /**
     * Produces the 10-entry permutation that bindKeys receives as options; with clearOnFinish a
     * new random one is drawn, otherwise the keyboard's getPermutation result is used.
     */
    private int[] readShuffledKeys() {
        byte[] bytes;

        if (clearOnFinish) {
            bytes = this.keyboard.randomPermutation(10);
        } else {
            bytes = this.keyboard.getPermutation(10);
        }
        int[] array = new int[10];

        // On null the KeyManager is replaced up to five times; this.keyboard keeps the last
        // instance, and if every try returns null the array stays all zeros.
        if (bytes == null) {
            // retry with a fresh key manager
            for (int attempt = 0; attempt < 5; attempt++) {
                this.keyboard = new KeyManager(this.activity);
                byte[] keyBytes = this.keyboard.randomPermutation(10);

                if (keyBytes == null) {
                    continue;
                }
                for (int i = 0; i < keyBytes.length; i++) {
                    // The & 0xFF mask turns signed bytes into 0..255, so a byte of -1 becomes 255
                    // instead of a negative number.
                    array[i] = keyBytes[i] & 0xFF;
                }
                break;
            }
        } else {
            for (int i = 0; i < bytes.length; i++) {
                array[i] = bytes[i] & 0xFF;
            }
        }

        return array;
    }

    /**
     * Passes both arguments less one to randomPositions, so (2, 12) becomes randomPositions(1,
     * 11), and returns the unsigned values sorted ascending, the order buildKeyLayout needs to
     * meet them slot by slot.
     */
    private int[] readSortedBytes(int position1, int value1) {
        byte[] bytes = keyboard.randomPositions(position1-1, value1-1);
        int[] result = new int[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i] & 0xFF;
        }

        Arrays.sort(result);

        return result;
    }

    public static int[] getMappedIndices(ActionHost host) {
        return host.mappedIndices;
    }

    /**
     * Fills 12 slots with digits 1..9 then 0 in reading order, putting 10 (blank) at each position
     * listed in counts. Example: counts [3, 7] gives [1,2,3,10,4,5,6,10,7,8,9,0]. Positions must
     * be distinct and sorted; exactly two within 0..11 leave room for all ten digits, while fewer
     * matches would run past the end of numbers.
     */
    private int[] buildKeyLayout() {
        int[] result = new int[12];

        int[] counts = readSortedBytes(2,12);

        int[] numbers = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
        int count = 0;
        int number = 0;
        for (int i = 0; i < result.length; i++) {
            if (i == counts[count]) {
                ++count;
                // 10 marks a blank key
                result[i] = 10;
                // After the last listed position count wraps to 0, whose position already lies
                // behind i, so no later slot matches again.
                if (count == counts.length)
                    count = 0;
                continue;
            }
            result[i] = numbers[number];
            number++;
        }

        return result;
    }

    /**
     * Linear search of mappedIndices for a slot number, returning the ordinal of the first match
     * or -1. Example: mappedIndices [0,1,2,4,...] and slot 4 give 3. The Integer is unboxed for
     * the comparison, so null would throw.
     */
    private int indexOf(Integer value) {
        int idx = -1;
        NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString("") + value);
        for (int i = 0; i < mappedIndices.length; i++) {
            int currentvalue = mappedIndices[i];
            if (value == currentvalue) {
                idx = i;
                break;
            }
        }
        NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString("") + idx);
        return idx;
    }

    /**
     * Same search over a caller-supplied array; recordInput uses it to find where a digit sits in
     * the options permutation.
     */
    private int indexOf(Integer value, int[] values) {
        int idx = -1;
        NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));
        for (int i = 0; i < values.length; i++) {
            int currentvalue = values[i];
            if (value == currentvalue) {
                idx = i;
                break;
            }
        }
        NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));
        return idx;
    }

    /**
     * Builds a string of length characters taken from value at the first length indices of a fresh
     * keyCount permutation. Example: value "abcd", permutation [2,0,3,1] and length 2 give "ca".
     * Every index used must be below value.length().
     */
    private String permuteString(String value, int length) {
        char[] chars = new char[length];
        int[] permutation = NFilterUtils.getInstance().permutation(keyCount);

        for (int i = 0; i < length; i++) {
            chars[i] = value.charAt(permutation[i]);
        }

        return new String(chars);
    }

    /**
     * Finds and configures the backspace, reset, text, action and auxiliary controls. Each is
     * looked up in keypadLayout by resource id, or by name or in the activity when the activity
     * layout is used, and a control that is not found is skipped. A found one gets an
     * accessibility text chosen by system language, sound effects unless muted, optional images, a
     * size through applyButtonSize and a listener.
     */
    private void bindButtons() {
        // Local copies of the key size, which isSupported must set before calling this method.
        int buttonWidth1 = this.buttonWidth;
        int buttonHeight1 = this.buttonHeight;
        this.backspaceButton = (ImageButton) (!this.settings.usesActivityLayout() ? this.keypadLayout
                .findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""),
                        ViewUtils.decodeString(""), this.packageName)) : this
                .findViewByName(NSaferCrypto.decodeString("")));

        if (this.backspaceButton != null) {
            if (NFilterUtils.getInstance().getSystemLanguage(this.context).equals(ViewUtils.decodeString("")))
                backspaceButton.setContentDescription(NSaferCrypto.decodeString(""));
            else
                backspaceButton.setContentDescription(ViewUtils.decodeString(""));
            backspaceButton.setSoundEffectsEnabled(!this.settings.isSoundMuted());

            // Index 0 of the resource pair is the image and index 1 the background; a resource id
            // of 0 or less means not found and leaves the layout default.
            int bsId = getResourceId(this.settings.getBackspaceResources()[0], ResourceIds.DRAWABLE);
            if (bsId > 0) {
                backspaceButton.setImageResource(bsId);
            }

            int bsbgId = getResourceId(this.settings.getBackspaceResources()[1], ResourceIds.DRAWABLE);
            if (bsbgId > 0) {
                backspaceButton.setBackgroundResource(bsbgId);
            }

            applyButtonSize(backspaceButton, buttonWidth1,
                    buttonHeight1);

            this.backspaceButton.setOnClickListener(new ButtonClickListener(this));
            this.backspaceButton.setOnLongClickListener(new LongClickListener(this));

            this.backspaceButton.setOnTouchListener(new BackspaceTouchListener(this));

            // Backspace is hidden when secure input is off, and the reset and text buttons when
            // enhanced is off; their listeners stay attached.
            if (!this.secureInput) {
                this.backspaceButton.setVisibility(View.GONE);
            }
        }

        this.resetButton = (ImageButton) (!this.settings.usesActivityLayout() ? this.keypadLayout
                .findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""),
                        ViewUtils.decodeString(""), this.packageName)) : this
                .findViewByName(NSaferCrypto.decodeString("")));

        if (this.resetButton != null) {
            if (NFilterUtils.getInstance().getSystemLanguage(this.context).equals(ViewUtils.decodeString("")))
                resetButton.setContentDescription(NSaferCrypto.decodeString(""));
            else
                resetButton.setContentDescription(ViewUtils.decodeString(""));
            resetButton.setSoundEffectsEnabled(!this.settings.isSoundMuted());

            int prId = getResourceId(this.settings.getResetResources()[0], ResourceIds.DRAWABLE);
            if (prId > 0) {
                resetButton.setImageResource(prId);
            }

            int prbgId = getResourceId(this.settings.getResetResources()[1], ResourceIds.DRAWABLE);
            if (prbgId > 0) {
                resetButton.setBackgroundResource(prbgId);
            }

            applyButtonSize(resetButton, buttonWidth1,
                    buttonHeight1);

            this.resetButton.setOnClickListener(new VaResetClickListener(this));

            if (!this.enhanced) {
                this.resetButton.setVisibility(View.GONE);
            }
        }

        this.textButton = (Button) (!this.settings.usesActivityLayout() ? this.keypadLayout
                .findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""),
                        ViewUtils.decodeString(""), this.packageName)) : this
                .findViewByName(NSaferCrypto.decodeString("")));

        if (this.textButton != null) {
            if (NFilterUtils.getInstance().getSystemLanguage(this.context).equals(ViewUtils.decodeString("")))
                textButton.setContentDescription(NSaferCrypto.decodeString(""));
            else
                textButton.setContentDescription(ViewUtils.decodeString(""));
            textButton.setSoundEffectsEnabled(!this.settings.isSoundMuted());

            // The text button reuses the reset resources: index 0 as its label when non-empty,
            // index 1 as its background.
            if (settings.getResetResources()[0] != null
                    && !settings.getResetResources()[0]
                    .equals("")) {
                textButton.setText(settings
                        .getResetResources()[0]);
            }

            int tbbgId = getResourceId(this.settings.getResetResources()[1], ResourceIds.DRAWABLE);
            if (tbbgId > 0) {
                textButton.setBackgroundResource(tbbgId);
            }

            applyButtonSize(textButton, buttonWidth1,
                    buttonHeight1);

            this.textButton.setOnClickListener(new VaClickListener(this));

            if (!this.enhanced) {
                this.textButton.setVisibility(View.GONE);
            }
        }

        this.actionButton = (ImageButton) (!this.settings.usesActivityLayout() ? this.keypadLayout
                .findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""),
                        ViewUtils.decodeString(""), this.packageName)) : this.activity
                .findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""),
                        ViewUtils.decodeString(""), this.packageName)));

        if (this.actionButton != null) {
            // With actionDescription set, that text is used for only one system language and a
            // built-in text for the others; without it a built-in text is chosen by language.
            if (this.actionDescription != null)
                if (NFilterUtils.getInstance().getSystemLanguage(this.context).equals(NSaferCrypto.decodeString("")))
                    actionButton.setContentDescription(actionDescription);
                else
                    actionButton.setContentDescription(ViewUtils.decodeString(""));
            else if (!NFilterUtils.getInstance().getSystemLanguage(this.context).equals(NSaferCrypto.decodeString("")))
                actionButton.setContentDescription(NSaferCrypto.decodeString(""));
            else
                actionButton.setContentDescription(ViewUtils.decodeString(""));


            actionButton.setSoundEffectsEnabled(!this.settings.isSoundMuted());
            applyButtonSize(actionButton, buttonWidth1,
                    buttonHeight1);
            this.actionButton.setOnClickListener(new TopActionClickListener(this));

            // Hidden in one keypad mode or when the keypad is disabled, after its listener has
            // been set.
            if (this.settings.getKeypadMode().equals(ViewUtils.decodeString("")) || !this.keypadEnabled)
                this.actionButton.setVisibility(View.GONE);
        }

        // Auxiliary buttons are touched only when settings.hasAuxButtons(); they are configured in
        // every keypad mode but one, in which they are hidden.
        if (this.settings.hasAuxButtons()) {
            this.leftAuxButton = (ImageButton) (!this.settings.usesActivityLayout() ? this.keypadLayout
                    .findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""),
                            ViewUtils.decodeString(""), this.packageName)) : this.activity
                    .findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""),
                            ViewUtils.decodeString(""), this.packageName)));
            if (leftAuxButton != null) {
                if (!settings.getKeypadMode().equals(NSaferCrypto.decodeString(""))) {
                    if (NFilterUtils.getInstance().getSystemLanguage(this.context).equals(ViewUtils.decodeString("")))
                        leftAuxButton.setContentDescription(NSaferCrypto.decodeString(""));
                    else
                        leftAuxButton.setContentDescription(ViewUtils.decodeString(""));
                    leftAuxButton.setSoundEffectsEnabled(!settings.isSoundMuted());
                    applyButtonSize(leftAuxButton, buttonWidth1, buttonHeight1);
                    leftAuxButton.setOnClickListener(new ButtonClickListener3(
                            ActionHost.this));
                } else leftAuxButton.setVisibility(View.GONE);
            }

            this.rightAuxButton = (ImageButton) (!this.settings.usesActivityLayout() ? this.keypadLayout
                    .findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""),
                            ViewUtils.decodeString(""), this.packageName)) : this.activity
                    .findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""),
                            ViewUtils.decodeString(""), this.packageName)));
            if (rightAuxButton != null) {
                if (!settings.getKeypadMode().equals(NSaferCrypto.decodeString(""))) {
                    if (NFilterUtils.getInstance().getSystemLanguage(this.context).equals(ViewUtils.decodeString("")))
                        rightAuxButton.setContentDescription(NSaferCrypto.decodeString(""));
                    else
                        rightAuxButton.setContentDescription(ViewUtils.decodeString(""));
                    rightAuxButton.setSoundEffectsEnabled(!settings.isSoundMuted());
                    applyButtonSize(rightAuxButton, buttonWidth1, buttonHeight1);
                    rightAuxButton.setOnClickListener(new OwnerClickListener2(
                            ActionHost.this));
                } else rightAuxButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Builds one NFilterTO per registered listener and passes it on. Each carries the field name,
     * a fixed keypad type and the focus. Data is added only when count > 0 and focus is 0; with
     * count 0 the object holds empty data and length 0; with count > 0 and another focus only
     * those header fields are set. Focus 1000 is dropped unless clearOnFinish.
     */
    private void dispatchClick(long focus) {
        if (this.listeners == null) {
            NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString(""));
            return;
        }
        if (clearOnFinish || focus != 1000) {
            int listenerTotal = listeners.size();

            for (int i = 0; i < listenerTotal; ++i) {
                NFilterOnClickListener list = listeners.elementAt(i);
                NFilterTO nfto = new NFilterTO();
                nfto.setFieldName(settings.getFieldName());
                nfto.setKeyPadType(-2515736638855147762L);
                nfto.setFocus(focus);
                if (count > 0) {
                    if (0 == focus) {
                        // Copies just the first count encrypted bytes, so slots beyond count never
                        // reach decrypt; this work repeats for every listener.
                        byte[] datas = new byte[count];
                        for (int j = 0; j < count; ++j) {
                            datas[j] = byteBuffer[j];
                        }
                        byte[] deData = NFilterUtils.getInstance().decrypt(datas);
                        String normalData = NFilterUtils.getInstance().encryptBase64(deData);
                        String encData = "";
                        try {
                            // The AES field uses a key derived from the keyboard's current key; on
                            // failure the exception is printed, no AES data is set and encData
                            // stays empty, which then feeds the SHA-256 below.
                            encData = CryptoUtil.getInstance().encryptAes(this.encryptString(this.keyboard.getCurrentKey()), deData);
                            nfto.setAESEncData(encData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (plainDataEnabled)
                            nfto.setPlainData(NFilterUtils.base64Encode(datas));
                        nfto.setPlainLength(count);
                        if (plainNormalEnabled)
                            nfto.setPlainNormalData(normalData);
                        nfto.setDeleting(deleting);

                        // encData is the keyboard's first key followed by the encrypted settings
                        // key, with encodedPrefix between them unless omitsPrefix().
                        String encriptTranseKey = keyboard.encryptString(settings.getEncryptionKey());
                        String encriptTranseKeyString = "";
                        if (this.settings.omitsPrefix()) {
                            encriptTranseKeyString = keyboard.getFirstKey() + encriptTranseKey;
                            nfto.setEncData(encriptTranseKeyString);
                            NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString("") + keyboard.getFirstKey());
                        } else {
                            encriptTranseKeyString = keyboard.getFirstKey() + encodedPrefix + encriptTranseKey;
                            nfto.setEncData(encriptTranseKeyString);
                            NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString("") + keyboard.getFirstKey());
                            NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString("") + new String(
                                    NFilterUtils.base64Decode(encodedPrefix)));
                            NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString("") + encriptTranseKey);
                        }

                        // Dummy data is count characters picked by permuteString from the SHA-256
                        // of the AES result, so its length matches the digit count.
                        String integritySha = NFilterUtils.getInstance().getSHA256(encData);
                        String shakey = permuteString(integritySha, count);
                        nfto.setDummyData(shakey);
                        // Zeroes the decrypted digits once every field has been built, so the
                        // array does not keep them.
                        for (int j = 0; j < deData.length; j++) {
                            deData[j] = 0;
                        }
                    }
                } else {
                    // Empty input gets explicit null and empty values, so listeners see a cleared
                    // field.
                    nfto.setPlainData(null);
                    nfto.setEncData("");
                    nfto.setDummyData("");
                    nfto.setPlainLength(0);
                }


                list.onNFilterClick(nfto);
            }
        } else {
            NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString(""));
        }
    }

    /**
     * Sets the width directly and the height minus vertical margins: height 120 with margins 5 and
     * 5 gives 110. Does nothing when the layout size is kept; the view's params must be
     * MarginLayoutParams or the cast throws.
     */
    private void applyButtonSize(View btn, int width, int height) {
        if (this.settings.keepsLayoutSize()) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height
                - (layoutParams.topMargin + layoutParams.bottomMargin);
        btn.setLayoutParams(layoutParams);
    }


    /**
     * Adds one pressed digit. A random pair gives a row index and a position; randomDigits returns
     * a decoy row whose digit at that position is replaced by the pressed digit's index in
     * options. The row goes to digitStrings, one encrypted byte to byteBuffer, count advances, the
     * input data is rebuilt and listeners are notified with focus 0.
     */
    private void recordInput(View btn, int[] keys, int[] options) {
        deleting = false;
        // With a full buffer further presses are ignored, though deleting has already been
        // cleared.
        if (keyCount == count) {
            return;
        }

        byte[] auxKeys = keyboard.randomPair(1, 10);

        int rowIndex = auxKeys[0] & 0xFF;
        int changeIndex = auxKeys[1] & 0xFF;

        int[] rowDigits = this.keyboard.randomDigits(rowIndex);
        // keys at the tag's position is the digit on the pressed slot, such as 7 on slot 5;
        // indexOf then gives where 7 sits in options, or -1. changeIndex must lie inside the row
        // that randomDigits returns.
        rowDigits[changeIndex]= indexOf(Integer.valueOf(keys[Integer.valueOf(readTagIndex(btn)).intValue()]), options);

        String rowString = "";
        for (int i = 0; i < rowDigits.length; i++) {
            rowString = rowString + rowDigits[i] + "";
        }

        // The text encrypted is a prefix of count separators followed by the digit, and only the
        // byte at index count of the result is stored for this entry.
        String prefix = "";
        for (int i = 0; i < count; i++) {
            prefix = prefix + ViewUtils.decodeString("");

        }

        byte[] encryptedString = (NFilterUtils.getInstance().nSaferEncryptIntenal((prefix + keys[Integer.valueOf(readTagIndex(btn)).intValue()]).getBytes()));
        byteBuffer[count] = (encryptedString[count]);

        digitStrings[count] = rowString;

        ++count;
        {
            // Rebuilds the whole input from every stored row, so settings always holds all rows
            // for the current count.
            String inputString = "";
            for (int i = 0; i < count; i++) {
                if (digitStrings[i].equals(null)) {
                    NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));
                } else {
                    inputString = inputString + digitStrings[i];
                }
            }
            NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));
            NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));
            NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));
            NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));
            NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));

            settings.setInputData(
                    inputString.getBytes());
        }

        // Focus 0 makes dispatchClick include the encrypted data.
        dispatchClick(0L);
    }


    /**
     * Sizes the top bar and the right auxiliary, left auxiliary and action buttons from the grid.
     * Default button size is half the cell width by four fifths of the key height: cell 200 and
     * height 100 give 100 by 80. Without autoRetry the top bar is hidden and nothing else is set.
     */
    private void layoutFor(ScreenGrid container) {
        int width = container.getCellWidth();
        int height;
        if (settings.getKeyHeight() == 0) {
            height = container.getGridUnit();
        } else {
            height = settings.getKeyHeight();
        }


        int fillerWidth = width / 2;
        int fillerHeight = height - (height / 5);

        RelativeLayout topLayout = (RelativeLayout) (!this.settings.usesActivityLayout() ? this.keypadLayout
                .findViewById(this.resources.getIdentifier(ViewUtils.decodeString(""),
                        NSaferCrypto.decodeString(""), this.packageName)) : this.activity
                .findViewById(this.resources.getIdentifier(ViewUtils.decodeString(""),
                        NSaferCrypto.decodeString(""), this.packageName)));
        if (!autoRetry) {
            topLayout.setVisibility(View.GONE);
            return;
        }

        // The top bar height is the configured value, or twice the status bar height measured from
        // the activity or from the context.
        if (!this.settings.keepsLayoutSize()) {
            LinearLayout.LayoutParams topLayoutLayoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
            if (isActivity) {
                if (this.settings.getTopBarHeight() != 0) {
                    topLayoutLayoutParams.height = (this.settings.getTopBarHeight());
                } else {
                    topLayoutLayoutParams.height = (NFilterUtils
                            .getStatusBarHeight(this.activity) * 2);
                }
            } else if (this.settings.getTopBarHeight() != 0) {
                topLayoutLayoutParams.height = (this.settings.getTopBarHeight());
            } else {
                topLayoutLayoutParams.height = (NFilterUtils
                        .getStatusBarHeight(this.context) * 2);
            }


            topLayout.setLayoutParams(topLayoutLayoutParams);
        }


        // bindButtons assigns these fields again when isSupported calls it after this method;
        // onSettingsChanged calls only this method.
        this.rightAuxButton = (ImageButton) (!this.settings.usesActivityLayout() ? this.keypadLayout
                .findViewById(this.resources.getIdentifier(ViewUtils.decodeString(""),
                        NSaferCrypto.decodeString(""), this.packageName)) : this.activity
                .findViewById(this.resources.getIdentifier(ViewUtils.decodeString(""),
                        NSaferCrypto.decodeString(""), this.packageName)));
        this.rightAuxButton.setOnClickListener(new CancelClickListener2(this));
        // A configured size string is split, and its first two parts are parsed as width and
        // height; a non-numeric part throws NumberFormatException and fewer than two parts an
        // index exception.
        if (this.settings.getRightAuxSize() == null) {
            applyButtonSize(this.rightAuxButton, fillerWidth, fillerHeight);
        } else {
            String[] sizes = this.settings.getRightAuxSize().split(ViewUtils.decodeString(""));
            int rightAuxBtnWidth = Integer.parseInt(sizes[0]);
            int rightAuxBtnHeight = Integer.parseInt(sizes[1]);
            applyButtonSize(this.rightAuxButton, rightAuxBtnWidth, rightAuxBtnHeight);
        }

        this.leftAuxButton = (ImageButton) (!this.settings.usesActivityLayout() ? this.keypadLayout
                .findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""),
                        ViewUtils.decodeString(""), this.packageName)) : this.activity
                .findViewById(this.resources.getIdentifier(NSaferCrypto.decodeString(""),
                        ViewUtils.decodeString(""), this.packageName)));
        this.leftAuxButton.setOnClickListener(new OwnerClickListener(this));
        if (this.settings.getLeftAuxSize() == null) {
            applyButtonSize(this.leftAuxButton, fillerWidth, fillerHeight);
        } else {
            String[] sizes = this.settings.getLeftAuxSize().split(NSaferCrypto.decodeString(""));
            int leftAuxBtnWidth = Integer.parseInt(sizes[0]);
            int leftAuxBtnHeight = Integer.parseInt(sizes[1]);
            applyButtonSize(this.leftAuxButton, leftAuxBtnWidth, leftAuxBtnHeight);
        }

        this.actionButton = (ImageButton) (!this.settings.usesActivityLayout() ? this.keypadLayout
                .findViewById(this.resources.getIdentifier(ViewUtils.decodeString(""),
                        NSaferCrypto.decodeString(""), this.packageName)) : this.activity
                .findViewById(this.resources.getIdentifier(ViewUtils.decodeString(""),
                        NSaferCrypto.decodeString(""), this.packageName)));
        this.actionButton.setOnClickListener(new TopActionClickListener(this));

        if (this.settings.getActionButtonSize() == null) {
            applyButtonSize(this.actionButton, fillerWidth, fillerHeight);
        } else {
            String[] sizes = this.settings.getActionButtonSize().split(ViewUtils.decodeString(""));
            int actionBtnWidth = Integer.parseInt(sizes[0]);
            int actionBtnHeight = Integer.parseInt(sizes[1]);
            applyButtonSize(this.actionButton, actionBtnWidth, actionBtnHeight);
        }
    }


    /**
     * Binds a key layout to the buttons with a new options permutation; null keys change nothing.
     * With clearOnFinish every entered digit is also wiped and listeners get the empty state, so
     * digits entered on the old layout are dropped.
     */
    private void applyKeys(int[] keys) {
        if (keys == null) {
            return;
        }

        int[] newPositions = readShuffledKeys();

        bindKeys(keys, newPositions);
        if (clearOnFinish) {
            // Only slots below count are cleared; byteBuffer slots are marked -1.
            for (int i = 0; i < count; i++) {
                digitStrings[i] = null;
                byteBuffer[i] = -1;
            }
            count = 0;
            dispatchClick(0L);
        }
    }

    /**
     * Binds each of the 12 slots. A slot whose image resolves, from keyMap when it holds exactly
     * ten entries or from a name prefix plus the value, becomes an enabled key with a tag and a
     * listener; a slot without an image becomes a disabled blank. Buttons are found by a name
     * ending in the 1-based slot number, and every slot then gets the key size minus margins,
     * sound settings, its image and the shared background.
     */
    @TargetApi(16)
    private void bindKeys(int[] keys, int[] options) {
        NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));
        String prefix = NSaferCrypto.decodeString("");

        this.backgroundRes = getResourceId(layoutName, ResourceIds.DRAWABLE);

        NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString("")
                + settings.getKeypadInfo());
        NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString("")
                + settings.getLayoutInfo());

        int noOfKeys = 0;
        for (int i = 0; i < 12; i++) {
            int keyRes = 0;
            // keyMap maps digit values to drawable names, and a resolved id of 0 or less marks the
            // slot blank.
            if (this.keyMap != null && this.keyMap.size() == 10) {
                keyRes = getResourceId(keyMap.get(keys[i]), ResourceIds.DRAWABLE);
            } else {
                keyRes = this.resources.getIdentifier(prefix + keys[i],
                        ViewUtils.decodeString(""), this.packageName);
            }

            NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString("") + prefix
                    + keys[i]);

            if (keyRes <= 0) {
                int id = this.resources.getIdentifier(NSaferCrypto.decodeString("")
                        + (i + 1), ViewUtils.decodeString(""), this.packageName);
                if (!this.settings.usesActivityLayout())
                    this.buttons[i] = (ImageButton) this.keypadLayout
                            .findViewById(id);
                else {
                    this.buttons[i] = (ImageButton) this.activity.findViewById(id);
                }

                // Blank slots stay visible but disabled, so the grid keeps its shape while they
                // take no input.
                this.buttons[i].setVisibility(View.VISIBLE);
                this.buttons[i].setEnabled(false);

                if (this.settings.getBlankKeyImage() != null) {
                    this.buttons[i].setImageDrawable(this.resources.getDrawable(getResourceId(settings.getBlankKeyImage(), ResourceIds.DRAWABLE)));
                    // setBackground exists from API 16 on; older releases use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < 16) {
                        this.buttons[i].setBackgroundDrawable(null);
                    } else {
                        this.buttons[i].setBackground(null);
                    }
                } else {
                    this.buttons[i].setImageDrawable(null);
                    if (Build.VERSION.SDK_INT < 16) {
                        this.buttons[i].setBackgroundDrawable(this.resources
                                .getDrawable(getResourceId(NSaferCrypto.decodeString(""), ResourceIds.DRAWABLE)));
                    } else {
                        this.buttons[i].setBackground(resources.getDrawable(getResourceId(ViewUtils.decodeString(""), ResourceIds.DRAWABLE)));
                    }
                }

                // An exact class comparison, so subclasses of NFilterButton are not flagged.
                if (buttons[i].getClass() == NFilterButton.class) {
                    ((NFilterButton) buttons[i]).setIsSerialBlankButton(true);
                    ((NFilterButton) buttons[i])
                            .setNoHeadsetDescription(this.noHeadsetDesc);
                }
                NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));

            } else {
                // Records the slot for this key's ordinal; at most ten slots may resolve to
                // images, the size of mappedIndices.
                mappedIndices[noOfKeys] = i;
                int id = this.resources.getIdentifier(
                        NSaferCrypto.decodeString("") + (i + 1),
                        ViewUtils.decodeString(""), this.packageName);
                if (!this.settings.usesActivityLayout())
                    this.buttons[i] = (ImageButton) this.keypadLayout
                            .findViewById(id);
                else {
                    this.buttons[i] = (ImageButton) this.activity.findViewById(id);
                }
                this.buttons[i].setVisibility(View.VISIBLE);
                this.buttons[i].setEnabled(true);
                NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString("") + id);

                // The tag lets recordInput recover the slot from the pressed view.
                this.buttons[i].setTag(makeTag(i, keys[i]));

                NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString("") + i);
                NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString("") + i);

                if (Build.VERSION.SDK_INT < 16) {
                    this.buttons[i].setBackgroundDrawable(this.resources
                            .getDrawable(getResourceId(NSaferCrypto.decodeString(""), ResourceIds.DRAWABLE)));
                } else {
                    this.buttons[i].setBackground(resources.getDrawable(getResourceId(ViewUtils.decodeString(""), ResourceIds.DRAWABLE)));
                }

                if (buttons[i].getClass() == NFilterButton.class) {
                    ((NFilterButton) buttons[i])
                            .setUseTalkbackViaSpeaker(this.talkbackEnabled);
                    ((NFilterButton) buttons[i]).setIsSerialBlankButton(false);
                    ((NFilterButton) buttons[i])
                            .setNoHeadsetDescription(this.noHeadsetDesc);
                }
                ++noOfKeys;

                if (this.buttons[i] == null) {
                    NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString(""));
                }
                // Touch and click listeners both receive the keys and options arrays of this
                // layout.
                if (this.settings.usesTouchInput()) {
                    this.buttons[i].setOnTouchListener(new KeyTouchListener(this, keys, options));
                } else {
                    this.buttons[i].setOnClickListener(new KeypadClickListener22(this, keys, options));
                }
            }

            // Runs for blank and enabled slots alike; unlike applyButtonSize it also subtracts
            // horizontal margins and ignores keepsLayoutSize.
            LinearLayout.LayoutParams buttonsLayoutParams = (LinearLayout.LayoutParams) this.buttons[i]
                    .getLayoutParams();
            buttonsLayoutParams.height = this.buttonHeight
                    - (buttonsLayoutParams.topMargin + buttonsLayoutParams.bottomMargin);
            buttonsLayoutParams.width = this.buttonWidth
                    - (buttonsLayoutParams.leftMargin + buttonsLayoutParams.rightMargin);
            this.buttons[i].setSoundEffectsEnabled(!this.settings.isSoundMuted());

            this.buttons[i].setLayoutParams(buttonsLayoutParams);
            // A drawable failure is logged for that slot and stops only its image and background
            // step.
            try {
                if (keyRes > 0) {
                    this.buttons[i].setImageDrawable(this.resources
                            .getDrawable(keyRes));
                }

                if (this.backgroundRes > 0) {
                    this.buttons[i].setBackgroundResource(this.backgroundRes);
                }
            } catch (Exception ex) {
                NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString("") + i);
            }
        }
    }

    public static int[] buildKeyLayout(ActionHost host) {
        return host.buildKeyLayout();
    }

    /**
     * With the activity layout RendererBase resolves the name; otherwise it is looked up as a
     * resource id within keypadLayout, which must already be set.
     */
    @Override
    public View findViewByName(String value) {
        return (this.settings.usesActivityLayout()) ? super.findViewByName(value)
                : this.keypadLayout.findViewById(this.resources.getIdentifier(
                value, NSaferCrypto.decodeString(""), this.packageName));
    }

    /**
     * Showing the keypad calls onReady, which removes the last digit when there is one and always
     * notifies listeners.
     */
    @Override
    public void onShown() {
        onReady();
    }

    /**
     * Recomputes the top bar and side button sizes, and reshuffles the keys only with
     * clearOnFinish, which also clears the input.
     */
    @Override
    public void onSettingsChanged(ScreenGrid container) {
        NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString("") + container);
        layoutFor(container);
        if (this.clearOnFinish) {
            applyKeys(buildKeyLayout());
        }
    }


    /**
     * Sets up the whole keypad and returns true; only a failed permission check returns false.
     * Order matters: the key size is computed before layoutFor, bindButtons and applyKeys, which
     * all read it.
     */
    @Override
    public boolean isSupported(ScreenGrid container) {
        if (!checkPermission()) {
            return false;
        }

        int id = -1;
        // The keypad layout id depends on the keypad mode; a missing id is only logged.
        if (settings.getKeypadMode().equals(NSaferCrypto.decodeString(""))) {
            id = this.resources.getIdentifier(ViewUtils.decodeString(""),
                    NSaferCrypto.decodeString(""), this.packageName);

            if (id == 0) {
                NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString(""));
            }

        } else {
            id = this.resources.getIdentifier(ViewUtils.decodeString(""),
                    NSaferCrypto.decodeString(""), this.packageName);

            if (id == 0) {
                NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString(""));
            }
        }

        if (!this.settings.usesActivityLayout()) {
            this.keypadLayout = (LinearLayout) this.settings.getKeypadView();
            // The keypad height is four grid units, or five times a configured key height, in both
            // orientations; a grid unit of 120 gives 480.
            if (!autoRetry) {
                int height = container.getGridUnit() * 4;

                LinearLayout.LayoutParams layoutParams;
                if (container.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    container.getHeight();
                    if (settings.getKeyHeight() != 0) {
                        height = settings.getKeyHeight() * 5;
                    }
                    layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height);
                } else {
                    container.getWidth();
                    if (settings.getKeyHeight() != 0) {
                        height = settings.getKeyHeight() * 5;
                    }
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                }
                keypadLayout.setLayoutParams(layoutParams);
            }
        } else {
            this.keypadLayout = (LinearLayout) this.activity.findViewById(id);
        }
        // Off-screen mode moves the keypad up by the decor view's height through a negative top
        // margin.
        if (!settings.getKeypadMode().equals(ViewUtils.decodeString("")) && settings.isOffscreen()) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) this.keypadLayout
                    .getLayoutParams();
            mlp.topMargin = (-this.activity.getWindow().getDecorView()
                    .getHeight());
            this.keypadLayout.setLayoutParams(mlp);
        }
        NFilterLOG.i(NSaferCrypto.decodeString(""), ViewUtils.decodeString("") + this.checkEnabled);

        // With checkEnabled and the mode differing from one value, the layout is set non-clickable
        // with background color 0; without checkEnabled and outside another mode value it is set
        // clickable.
        if (!settings.getKeypadMode().equals(NSaferCrypto.decodeString("")) && this.checkEnabled) {
            this.keypadLayout.setClickable(!this.checkEnabled);
            this.keypadLayout.setBackgroundColor(0);
        } else if (!settings.getKeypadMode().equals(ViewUtils.decodeString(""))) {
            if (!this.checkEnabled) {
                this.keypadLayout.setClickable(!this.checkEnabled);
            }
        }

        // A randomized keypad without checkEnabled gets a click listener on the layout itself.
        if (!this.checkEnabled && this.randomized) {
            this.keypadLayout.setOnClickListener(new HideOnClickListener(this));
        }
        // A border needs both a width and a color; the width also becomes the top panel's padding
        // on every side.
        if ((settings.getBorderWidth() != 0) && (settings.getBorderColor() != 0)) {
            int padding = settings.getBorderWidth();
            topPanel = (ViewGroup) findViewByName(NSaferCrypto.decodeString(""));
            if (topPanel != null) {
                topPanel.setBackgroundColor(this.settings.getBorderColor());

                this.topPanel.setPadding(padding, padding, padding, padding);
            }
        }
        if (settings.getBackgroundColor() != 0) {
            int bottomColor;
            bottomColor = this.settings.getBackgroundColor();
            bottomPanel = (ViewGroup) findViewByName(ViewUtils.decodeString(""));
            if (this.bottomPanel != null) {
                this.bottomPanel.setBackgroundColor(bottomColor);
            }
        }

        // Tablets in one keypad mode get keys two thirds of the grid unit high, so 150 gives 100;
        // a configured key height always wins.
        if ((NFilterUtils.isTablet(this.context)) &&
                (this.settings.getKeypadMode().equals(NSaferCrypto.decodeString("")))) {
            if (this.settings.getKeyHeight() == 0) {
                this.buttonHeight = ((int) ((double) container.getGridUnit() / 1.5D));
            } else {
                this.buttonHeight = this.settings.getKeyHeight();
            }
        } else if (this.settings.getKeyHeight() == 0) {
            this.buttonHeight = container.getGridUnit();
        } else {
            this.buttonHeight = this.settings.getKeyHeight();
        }

        this.buttonWidth = container.getCellWidth();
        NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString("")
                + this.buttonHeight);

        // layoutFor runs first, so the lookups and sizes from bindButtons are applied last;
        // applyKeys then builds and binds the digit layout.
        layoutFor(container);
        bindButtons();

        applyKeys(buildKeyLayout());

        return true;
    }

    /**
     * Detaches listeners from all keys and from the reset, text and backspace controls before
     * RendererBase prepares; every key slot must be bound already or the loop throws.
     */
    @Override
    public void onPrepare() {
        for (int i = 0; i < this.buttons.length; i++) {
            this.buttons[i].setOnClickListener(null);
            this.buttons[i].setOnTouchListener(null);
        }
        if (this.resetButton != null) {
            this.resetButton.setOnClickListener(null);
        }
        if (this.textButton != null) {
            this.textButton.setOnClickListener(null);
        }
        if (this.backspaceButton != null) {
            this.backspaceButton.setOnTouchListener(null);
            this.backspaceButton.setOnLongClickListener(null);
        }
        if (this.resetButton != null) {
            this.resetButton.setOnClickListener(null);
        }
        super.onPrepare();
    }

    /**
     * Clears the digit rows and zeroes the encrypted bytes before dropping the arrays, then drops
     * buttons and the prefix; after this recordInput or onReady meet null arrays until onCancel
     * allocates new ones.
     */
    @Override
    public void release() {
        int i;
        if (this.digitStrings != null) {
            i = this.digitStrings.length;
            for (int index = 0; index < i; ++index) {
                this.digitStrings[index] = null;
            }

            this.digitStrings = null;
        }

        if (this.byteBuffer != null) {
            i = this.byteBuffer.length;
            for (int index = 0; index < i; ++index) {
                this.byteBuffer[index] = 0;
            }

            this.byteBuffer = null;
        }

        this.buttons = null;

        this.encodedPrefix = null;

        super.release();
    }

    /**
     * Recycles and nulls each key, then detaches the layout's listeners and animation; any
     * exception is swallowed and release runs in every case. If buttons is already null the loop
     * throws at once and only release runs.
     */
    @Override
    public void destroy() {
        try {
            int i = this.buttons.length;
            for (int index = 0; index < i; ++index) {
                recycleView(this.buttons[index]);
                this.buttons[index] = null;
            }

            this.buttons = null;
            if (this.keypadLayout != null) {
                this.keypadLayout.setOnClickListener(null);
                this.keypadLayout.setOnTouchListener(null);
                this.keypadLayout.setOnLongClickListener(null);
                this.keypadLayout.setAnimation(null);
            }

        } catch (Exception e) {
        } finally {
            release();
        }
    }

    /**
     * Removes the last entered digit. With count 0 it only reports the empty state. Otherwise it
     * clears the last slot of each buffer, lowers count, sets deleting when a delete mode is set,
     * rebuilds the input data, calls decrementKey on the keyboard and notifies listeners.
     */
    @Override
    public void onReady() {
        // count - 1 == -1 holds exactly when count is 0.
        if (count - 1 == -1) {
            dispatchClick(0);
            return;
        }
        digitStrings[(count - 1)] = null;
        byteBuffer[(count - 1)] = -1;
        charBuffer[(count - 1)] = '\000';
        if (count > 0)
            --count;
        if (settings.getDeleteMode() != 0) {
            deleting = true;
        }
        String inputString = "";
        for (int i = 0; i < count; i++) {
            if (digitStrings[i].equals(null)) {
                NFilterLOG.i(ViewUtils.decodeString(""), NSaferCrypto.decodeString(""));
            } else {
                inputString = inputString + digitStrings[i];
            }
        }
        // Called once per removed digit, after the buffers and count are updated.
        this.keyboard.decrementKey();

        settings.setInputData(inputString.getBytes());

        dispatchClick(0);
    }


    /**
     * Returns the keyboard's permutation as unsigned values. Unlike readShuffledKeys it always
     * tries getPermutation first; on null it replaces the KeyManager up to five times, and if all
     * attempts fail it returns zeros.
     */
    public int[] fetchKeys() {
        int[] keys = new int[10];

        byte[] keyBytes = keyboard.getPermutation(10);


        if (keyBytes == null) {
            for (int i = 0; i < 5; i++) {
                keyboard = new KeyManager(activity);
                keyBytes = keyboard.randomPermutation(10);
                if (keyBytes == null) continue;
                for (int j = 0; j < keyBytes.length; j++)
                    keys[j] = (keyBytes[j] & 0xFF);
                break;
            }
        } else {
            for (int i = 0; i < keyBytes.length; i++) {
                keys[i] = (keyBytes[i] & 0xFF);
            }
        }


        return keys;
    }

    /**
     * Starts a new empty input with fresh buffers of keyCount and resets the keyboard's crypto
     * state; listeners are not notified.
     */
    @Override
    public void onCancel() {
        this.digitStrings = new String[keyCount];
        this.byteBuffer = new byte[keyCount];
        this.count = 0;
        this.keyboard.resetCrypto();
    }


}
