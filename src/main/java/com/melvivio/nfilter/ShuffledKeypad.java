/*
 * Renders a ten-digit keypad whose key order comes from a byte permutation supplied by the key
 * manager, and stores each press as one encrypted byte plus a string of random digits rather than
 * as the pressed digit. isSupported drives setup: it resolves the keypad layout, sizes the top bar
 * and its buttons, binds the three action controls, then reads a permutation and fills the keys
 * through refreshKeys, which also clears any input. Each key press runs handleKeyInput, which
 * appends to the parallel arrays digitStrings and encryptedBytes at index inputLength.
 * dispatchClick then sends a fresh NFilterTO to every registered listener. onReady removes the
 * last entry, onCancel swaps in new buffers, and release and destroy wipe and drop them.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.util.Log;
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

import java.util.HashMap;
import java.util.Vector;

public class ShuffledKeypad extends RendererBase {
    private LinearLayout keypadLayout;
    private Button submitButton;
    /**
     * Sized to the maximum input length; in this class it is only written when onReady clears the
     * slot of a removed entry.
     */
    private char[] charBuffer = null;
    /**
     * One random-digit string per entered position; these are joined in position order and passed
     * to settings.setBytes after every change.
     */
    private String[] digitStrings = null;
    /**
     * One encrypted byte per entered position, parallel to digitStrings; slots at or above
     * inputLength hold 0 after allocation or -1 after a reset or removal.
     */
    private byte[] encryptedBytes = null;
    /**
     * Count of filled slots in the parallel input arrays, kept between 0 and maxLength2; key
     * presses are ignored once it reaches maxLength2.
     */
    private int inputLength = 0;
    /**
     * Overwritten in both constructors by config.getMaxLength() before the input buffers are
     * allocated, so every buffer has exactly this capacity.
     */
    private int maxLength2 = 64;
    /**
     * Pixel height applied to each digit key and action control; isSupported sets it from the
     * configured height, or from the grid unit when that height is 0.
     */
    private int buttonHeight = 50;
    private LinearLayout.LayoutParams buttonLayoutParams = null;
    /**
     * Set only when onReady removes an entry while delete mode is nonzero, cleared by the next key
     * press, and forwarded to listeners with each dispatch.
     */
    private boolean deleting;
    private boolean keepNormalData;
    /**
     * When true the keys show the fixed order 1 to 9 then 0 and the permutation travels only in
     * the key tags; when false the keys show the permuted digits.
     */
    private boolean randomized2;
    /**
     * Base64 text placed between the first key and the encoded decode key in the enc data, unless
     * plain encoding is configured.
     */
    private String encodedKey;
    private boolean plainDataEnabled;
    private boolean talkbackSpeaker;
    private String noHeadsetDescription;
    private ImageButton secondaryButton;
    private ImageButton firstButton;
    /**
     * Starts at -1 and is read and written only through the static accessors below.
     */
    private int selectedIndex;
    /**
     * Resource id of the key background resolved from layoutName; it is applied only when greater
     * than 0.
     */
    private int buttonBackground;

    /**
     * Copies the config flags and allocates the ten-slot key array and the three input buffers at
     * the configured maximum length.
     */
    public ShuffledKeypad(Context context, ConfigBuilder config) {
        super(context, config);
        String[] labels = {ConfigBuilder.decode(""), FilterController.decode(""), ConfigBuilder.decode(""),
                FilterController.decode(""), ConfigBuilder.decode(""), FilterController.decode(""),
                ConfigBuilder.decode(""), FilterController.decode(""), ConfigBuilder.decode(""),
                FilterController.decode("")};
        this.deleting = false;
        this.keepNormalData = false;
        this.randomized2 = false;
        this.encodedKey = NFilterUtils.base64Encode(ConfigBuilder.decode("").getBytes());
        this.plainDataEnabled = false;
        this.talkbackSpeaker = false;
        this.noHeadsetDescription = null;
        this.secondaryButton = null;
        this.firstButton = null;
        this.selectedIndex = -1;
        this.buttonBackground = 0;
        // Must come before the buffer allocations below, which use this value as their length.
        this.maxLength2 = config.getMaxLength();
        this.buttons = new ImageButton[10];
        this.digitStrings = new String[this.maxLength2];
        this.encryptedBytes = new byte[this.maxLength2];
        this.charBuffer = new char[this.maxLength2];
        // keepNormalData is not read here, so a keypad built with this constructor never attaches
        // plain normal data in dispatchClick.
        this.plainDataEnabled = config.isPlainDataEnabled();
        this.randomized2 = config.isRandomized2();
        this.talkbackSpeaker = config.isTalkbackSpeaker();
        this.noHeadsetDescription = config.getNoHeadsetDescription();
    }

    /**
     * Same setup as the other constructor, but passes a name to the base class and also reads
     * keepNormalData from the config.
     */
    public ShuffledKeypad(Context context, String name, ConfigBuilder config) {
        super(context, name, config);
        String[] labels = {FilterController.decode(""), ConfigBuilder.decode(""), FilterController.decode(""),
                ConfigBuilder.decode(""), FilterController.decode(""), ConfigBuilder.decode(""),
                FilterController.decode(""), ConfigBuilder.decode(""), FilterController.decode(""),
                ConfigBuilder.decode("")};
        this.deleting = false;
        this.keepNormalData = false;
        this.randomized2 = false;
        this.encodedKey = NFilterUtils.base64Encode(FilterController.decode("").getBytes());
        this.plainDataEnabled = false;
        this.talkbackSpeaker = false;
        this.noHeadsetDescription = null;
        this.secondaryButton = null;
        this.firstButton = null;
        this.selectedIndex = -1;
        this.buttonBackground = 0;
        this.maxLength2 = config.getMaxLength();
        this.buttons = new ImageButton[10];
        this.digitStrings = new String[this.maxLength2];
        this.encryptedBytes = new byte[this.maxLength2];
        this.charBuffer = new char[this.maxLength2];
        this.keepNormalData = config.isKeepNormalData();
        this.plainDataEnabled = config.isPlainDataEnabled();
        this.randomized2 = config.isRandomized2();
        this.talkbackSpeaker = config.isTalkbackSpeaker();
        this.noHeadsetDescription = config.getNoHeadsetDescription();
    }

    /**
     * Static accessors such as this one let the listener classes read and change private state of
     * a given keypad.
     */
    public static int getSelectedIndex(ShuffledKeypad keypad) {
        return keypad.selectedIndex;
    }

    /**
     * Returns the stored value so a caller can assign and use it in one expression.
     */
    public static int setSelectedIndex(ShuffledKeypad keypad, int index) {
        keypad.selectedIndex = index;
        return index;
    }

    public static LinearLayout getKeypadLayout(ShuffledKeypad keypad) {
        return keypad.keypadLayout;
    }

    /**
     * A key tag holds a first field and a second field joined by a separator; getTagValue splits
     * on the same separator and keeps the first field.
     */
    private String makeTag(int position, int value) {
        return position + ConfigBuilder.decode("") + value;
    }

    /**
     * Trims the tag text before splitting, so surrounding whitespace cannot change the first
     * field.
     */
    private String getTagValue(View view) {
        return view.getTag().toString().trim().split(ConfigBuilder.decode(""))[0];
    }

    public static String getViewTagValue(ShuffledKeypad keypad, View view) {
        return keypad.getTagValue(view);
    }

    /**
     * Bridge for the listener classes; passes the focus value through to dispatchClick.
     */
    public static void notifyListeners(ShuffledKeypad keypad, long focus) {
        keypad.dispatchClick(focus);
    }

    public static void onKeyPressed(ShuffledKeypad keypad, View view, int[] indices) {
        keypad.handleKeyInput(view, indices);
    }

    /**
     * Bridge for the listener classes; a null indices array makes refreshKeys do nothing.
     */
    public static void refreshButtons(ShuffledKeypad keypad, int[] indices, boolean reset) {
        keypad.refreshKeys(indices, reset);
    }

    /**
     * Asks the key manager for a ten-byte permutation and converts it to an int array; the result
     * decides which digit each key shows or carries in its tag.
     */
    private int[] readShuffledIndices() {
        int[] indices = new int[10];
        byte[] bytes = this.keyboard.getPermutation(10);
        int attempt;
        // On a null permutation a new KeyManager is created and asked again, up to five times; if
        // every attempt fails the array is returned still filled with zeros.
        if (bytes == null) {
            attempt = 0;

            while (true) {
                if (attempt >= 5) {
                    return indices;
                }

                // This replaces the shared key manager, so later presses and dispatches use the
                // new instance and its keys.
                this.keyboard = new KeyManager(this.activity);
                bytes = this.keyboard.getPermutation(10);
                if (bytes != null) {
                    break;
                }

                ++attempt;
            }
        }

        // Masking with 255 reads each byte as unsigned, so a byte of -1 becomes 255 and a byte of
        // 7 stays 7.
        for (int i = 0; i < bytes.length; ++i) {
            indices[i] = bytes[i] & 255;
        }

        return indices;
    }

    public static int[] fetchShuffledIndices(ShuffledKeypad keypad) {
        return keypad.readShuffledIndices();
    }

    /**
     * Linear search that returns the first position whose entry equals value, or -1 when no entry
     * does; for value 4 in {3, 4, 8, ...} it returns 1.
     */
    private int indexOf(Integer value, int[] indices) {
        NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode(""));
        boolean found = false;

        int position;
        for (position = 0; position < indices.length; ++position) {
            if (value == indices[position]) {
                found = true;
                break;
            }
        }

        if (!found) {
            position = -1;
        }

        NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode("") + position);
        return position;
    }

    /**
     * Builds a string of length characters by taking characters of source at positions from a
     * fresh permutation of maxLength2; with order {5, 0, 2} and length 3 it returns the characters
     * at 5, 0 and 2.
     */
    private String scramble(String source, int length) {
        char[] chars = new char[length];
        // Each of the first length entries of this permutation must be a valid index into source,
        // and length must not exceed the permutation length.
        int[] order = NFilterUtils.getInstance().permutation(this.maxLength2);

        for (int i = 0; i < length; ++i) {
            chars[i] = source.charAt(order[i]);
        }

        return new String(chars);
    }

    /**
     * Wires the three action controls: each is found through the keypad layout by resource id, or
     * by name when direct lookup is on, then given a localized description, a sound setting, a
     * height, images and listeners; a control that is not found is skipped.
     */
    private void bindButtons() {
        this.firstButton = (ImageButton) (!this.settings.isDirectLookup()
                ? this.keypadLayout.findViewById(this.resources.getIdentifier(ConfigBuilder.decode(""),
                FilterController.decode(""), this.packageName))
                : this.findViewByName(ConfigBuilder.decode("")));

        if (this.firstButton != null) {
            ImageButton button;
            String description;
            // The system language picks one of two content descriptions for accessibility
            // services.
            if (NFilterUtils.getInstance().getSystemLanguage(this.context).equals(FilterController.decode(""))) {
                button = this.firstButton;
                description = ConfigBuilder.decode("");
            } else {
                button = this.firstButton;
                description = FilterController.decode("");
            }

            button.setContentDescription(description);
            if (!settings.isSoundDisabled()) {
                firstButton.setSoundEffectsEnabled(true);
            } else {
                firstButton.setSoundEffectsEnabled(false);
            }

            // Image name 0 becomes the foreground image and image name 1 the background; a name
            // that resolves to id 0 or less leaves the existing drawable in place.
            int resourceId = this.getResourceId(this.settings.getImageNames()[0], KeypadResources.IMAGE_TYPE);
            if (resourceId > 0) {
                this.firstButton.setImageResource(resourceId);
            }

            resourceId = this.getResourceId(this.settings.getImageNames()[1], KeypadResources.IMAGE_TYPE);
            if (resourceId > 0) {
                this.firstButton.setBackgroundResource(resourceId);
            }

            // The cast requires the control's parent to be a LinearLayout; the height set here is
            // the shared buttonHeight.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.firstButton.getLayoutParams();
            layoutParams.height = this.buttonHeight;
            this.firstButton.setLayoutParams(layoutParams);
            // This control is the only one given click, long-click and touch listeners together.
            this.firstButton.setOnClickListener(new ForwardClickListener(this));
            this.firstButton.setOnLongClickListener(new CcLongClickListener(this));
            this.firstButton.setOnTouchListener(new ReleaseTouchListener(this));
        }

        this.secondaryButton = (ImageButton) (!this.settings.isDirectLookup()
                ? this.keypadLayout.findViewById(this.resources.getIdentifier(ConfigBuilder.decode(""),
                FilterController.decode(""), this.packageName))
                : this.findViewByName(ConfigBuilder.decode("")));

        if (this.secondaryButton != null) {
            ImageButton button;
            String description;
            if (NFilterUtils.getInstance().getSystemLanguage(this.context).equals(FilterController.decode(""))) {
                button = this.secondaryButton;
                description = ConfigBuilder.decode("");
            } else {
                button = this.secondaryButton;
                description = FilterController.decode("");
            }

            button.setContentDescription(description);
            if (!this.settings.isSoundDisabled()) {
                this.secondaryButton.setSoundEffectsEnabled(true);
            } else {
                this.secondaryButton.setSoundEffectsEnabled(false);
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.secondaryButton.getLayoutParams();
            layoutParams.height = this.buttonHeight;
            this.secondaryButton.setLayoutParams(layoutParams);
            // Unlike the first control, this one takes its images from the button labels, index 0
            // as foreground and index 1 as background.
            int resourceId = this.getResourceId(this.settings.getButtonLabels()[0], KeypadResources.IMAGE_TYPE);
            if (resourceId > 0) {
                this.secondaryButton.setImageResource(resourceId);
            }

            resourceId = this.getResourceId(this.settings.getButtonLabels()[1], KeypadResources.IMAGE_TYPE);
            if (resourceId > 0) {
                this.secondaryButton.setBackgroundResource(resourceId);
            }

            this.secondaryButton.setOnClickListener(new ShuffledKeypadReshuffleNotifyListener(this));
        }

        this.submitButton = (Button) (!this.settings.isDirectLookup()
                ? this.keypadLayout.findViewById(this.resources.getIdentifier(ConfigBuilder.decode(""),
                FilterController.decode(""), this.packageName))
                : this.findViewByName(ConfigBuilder.decode("")));

        if (this.submitButton != null) {
            Button button;
            String description;
            if (NFilterUtils.getInstance().getSystemLanguage(this.context).equals(FilterController.decode(""))) {
                button = this.submitButton;
                description = ConfigBuilder.decode("");
            } else {
                button = this.submitButton;
                description = FilterController.decode("");
            }

            button.setContentDescription(description);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.submitButton.getLayoutParams();
            layoutParams.height = this.buttonHeight;
            this.submitButton.setLayoutParams(layoutParams);
            if (!this.settings.isSoundDisabled()) {
                this.submitButton.setSoundEffectsEnabled(true);
            } else {
                this.submitButton.setSoundEffectsEnabled(false);
            }

            // Label 0 becomes the submit text only when it is non-null and non-empty; otherwise
            // the layout's own text stays.
            if (this.settings.getButtonLabels()[0] != null && !this.settings.getButtonLabels()[0].equals("")) {
                this.submitButton.setText(this.settings.getButtonLabels()[0]);
            }

            // Label 1 is reused as the submit background, and is applied only when its resource id
            // is positive.
            int resourceId = this.getResourceId(this.settings.getButtonLabels()[1], KeypadResources.IMAGE_TYPE);
            if (resourceId > 0) {
                this.submitButton.setBackgroundResource(resourceId);
            }

            this.submitButton.setOnClickListener(new ShuffledKeypadReshuffleListener(this));
        }

    }

    /**
     * Sends one new NFilterTO to each registered listener with field name, keypad type and focus;
     * with a focus of 0 and at least one entry it adds the encrypted payloads, with no entries it
     * sends empty values, and with a nonzero focus and entries it sends only the header fields.
     */
    private void dispatchClick(long focus) {
        Vector<NFilterOnClickListener> listeners = this.listeners;
        if (listeners == null) {
            NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode(""));
        } else {
            int size = listeners.size();

            for (int i = 0; i < size; ++i) {
                NFilterOnClickListener listener = this.listeners.elementAt(i);
                NFilterTO to = new NFilterTO();
                to.setFieldName(this.settings.getFieldName());
                to.setKeyPadType(-2516352365369848050L);
                to.setFocus(focus);
                // The payload is rebuilt for every listener, so each listener gets its own copies
                // and its own AES result.
                if (this.inputLength > 0) {
                    if (focus == 0L) {
                        // Copies only the filled prefix of encryptedBytes, so the stale -1 or 0
                        // slots beyond inputLength never reach the decryptor.
                        byte[] encrypted = new byte[this.inputLength];

                        for (int j = 0; j < this.inputLength; ++j) {
                            encrypted[j] = this.encryptedBytes[j];
                        }

                        // The decrypted bytes feed both the base64 normal data and the AES
                        // payload, and are zeroed at the end of this block.
                        byte[] decrypted = NFilterUtils.getInstance().decrypt(encrypted);
                        String normalData = NFilterUtils.getInstance().encryptBase64(decrypted);
                        String aesData = "";

                        // The AES key comes from the key manager's current key; if encryption
                        // throws, AESEncData stays unset and aesData stays empty, so the dummy
                        // data is then derived from the hash of an empty string.
                        try {
                            aesData = CryptoUtil.getInstance().encryptAes(this.encryptString(this.keyboard.getCurrentKey()), decrypted);
                            to.setAESEncData(aesData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Plain data is the base64 of the still-encrypted bytes, not of the
                        // decrypted ones.
                        if (this.plainDataEnabled) {
                            to.setPlainData(NFilterUtils.base64Encode(encrypted));
                        }

                        to.setPlainLength(this.inputLength);
                        if (this.keepNormalData) {
                            to.setPlainNormalData(normalData);
                        }

                        to.setDeleting(this.deleting);
                        // Enc data starts with the key manager's first key and ends with the
                        // encoded decode key.
                        String encoded = this.keyboard.encryptString(this.settings.getDecodeKey());
                        // With plain encoding the encodedKey part is left out of the middle of enc
                        // data.
                        if (this.settings.isPlainEncoding()) {
                            to.setEncData((new StringBuilder()).insert(0, this.keyboard.getFirstKey()).append(encoded).toString());
                            NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode("") + this.keyboard.getFirstKey());
                        } else {
                            to.setEncData((new StringBuilder()).insert(0, this.keyboard.getFirstKey()).append(this.encodedKey).append(encoded).toString());
                            NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode("") + this.keyboard.getFirstKey());
                            NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode("") + new String(NFilterUtils.base64Decode(this.encodedKey)));
                            NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode("") + encoded);
                        }

                        // Dummy data has the same length as the input, drawn by scramble from the
                        // SHA-256 text of the AES output.
                        to.setDummyData(this.scramble(NFilterUtils.getInstance().getSHA256(aesData), this.inputLength));

                        // Overwrites the decrypted bytes so they do not stay in the array after
                        // the dispatch.
                        for (int j = 0; j < decrypted.length; ++j) {
                            decrypted[j] = 0;
                        }
                    }
                } else {
                    // With no input, plain data is null and enc and dummy data are empty strings
                    // so listeners can tell that the field is empty.
                    to.setPlainData((String) null);
                    to.setEncData("");
                    to.setDummyData("");
                    to.setPlainLength(0);
                }

                listener.onNFilterClick(to);
            }

        }
    }

    /**
     * Records one key press: it stores a string of random digits in which one random slot carries
     * the pressed key's index, plus one encrypted byte of the displayed digit, then publishes the
     * joined strings and dispatches with focus 0.
     */
    private void handleKeyInput(View view, int[] indices) {
        this.deleting = false;
        // A full buffer drops the press silently, with no dispatch.
        if (this.maxLength2 == this.inputLength) {
            return;
        }
        // The first random value seeds the digit string and the second picks the slot to
        // overwrite, so that slot must be a valid index into the array from randomDigits.
        byte[] randomBytes = this.keyboard.randomPair(1, 10);
        int seed = randomBytes[0] & 255;
        int slot = randomBytes[1] & 255;
        int[] shuffled = this.keyboard.randomDigits(seed);
        NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode("") + this.randomized2);
        NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode(""));
        NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode(""));
        // With randomized2 the tag holds the displayed digit, so indexOf turns it into that
        // digit's position in indices; a key showing 3 with indices {5, 9, 3, ...} puts 2 in the
        // slot.
        if (this.randomized2) {
            shuffled[slot] = this.indexOf(Integer.valueOf(this.getTagValue(view)), indices);
        } else {
            shuffled[slot] = Integer.valueOf(this.getTagValue(view));
        }

        String joined = "";
        String digits = "";

        int i;
        // Each value is appended as decimal text, so any value of 10 or more takes two characters
        // in the string.
        for (i = 0; i < shuffled.length; ++i) {
            digits = (new StringBuilder()).insert(0, digits).append(shuffled[i]).append("").toString();
        }

        // One filler string per entry already stored, placed before the new digit so the encryptor
        // sees the new digit after the earlier positions.
        String padding = "";

        for (i = 0; i < this.inputLength; ++i) {
            padding = (new StringBuilder()).insert(0, padding).append(FilterController.decode("")).toString();
        }

        // Both branches encrypt the digit shown on the key; without randomized2 the tag holds the
        // key position, so indices at that position gives the digit, and position 2 with
        // indices[2] = 7 encrypts 7.
        if (this.randomized2) {
            this.encryptedBytes[this.inputLength] = NFilterUtils.getInstance().nSaferEncryptIntenal((new StringBuilder()).insert(0, padding).append(this.getTagValue(view)).toString().getBytes())[this.inputLength];
        } else {
            this.encryptedBytes[this.inputLength] = NFilterUtils.getInstance().nSaferEncryptIntenal((new StringBuilder()).insert(0, padding).append(indices[Integer.valueOf(this.getTagValue(view))]).toString().getBytes())[this.inputLength];
        }

        // The string is stored before the count grows, so the loop below includes the new entry in
        // the joined text.
        this.digitStrings[this.inputLength] = digits;
        ++this.inputLength;

        for (i = 0; i < this.inputLength; ++i) {
            if (!this.digitStrings[i].equals((Object) null)) {
                joined = (new StringBuilder()).insert(0, joined).append(this.digitStrings[i]).toString();
            } else {
                NFilterLOG.i(ConfigBuilder.decode(""), FilterController.decode(""));
            }
        }

        // The joined strings of every entry are handed to the settings before listeners are
        // notified.
        this.settings.setBytes(joined.getBytes());
        this.dispatchClick(0L);
    }

    /**
     * Does nothing while the layout is locked, so locked layouts keep their inflated sizes.
     */
    private void setButtonSize(ImageButton button, int width, int height) {
        if (!this.settings.isLayoutLocked()) {
            ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            button.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sizes the top bar and its three controls from the grid and gives each control a click
     * listener; it runs during isSupported and again on every onSettingsChanged.
     */
    private void layoutButtons(ScreenGrid grid) {
        int width = grid.getCellWidth();
        int height;
        if (this.settings.getButtonHeightDp() == 0) {
            height = grid.getGridUnit();
        } else {
            height = this.settings.getButtonHeightDp();
        }

        // Each control defaults to half a cell wide, and its height is 10 pixels less than the row
        // height; a cell width of 300 and a grid unit of 120 give 150 by 110.
        int halfWidth = width / 2;
        height -= 10;
        RelativeLayout layout = (RelativeLayout) (!this.settings.isDirectLookup()
                ? this.keypadLayout.findViewById(this.resources.getIdentifier(FilterController.decode(""),
                ConfigBuilder.decode(""), this.packageName))
                : this.findView(this.resources.getIdentifier(FilterController.decode(""),
                ConfigBuilder.decode(""), this.packageName)));

        // Without autoRetry the bar is hidden with View.GONE and the three controls below get
        // neither listeners nor sizes.
        if (!this.autoRetry) {
            layout.setVisibility(8);
            return;
        }

        if (!this.settings.isLayoutLocked()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            int barHeight;
            // The bar height is the configured top margin when nonzero, else twice the status bar
            // height, read from the activity or from the context; a 24 pixel status bar gives 48.
            if (this.isActivity) {
                if (this.settings.getTopMarginOverride() != 0) {
                    barHeight = this.settings.getTopMarginOverride();
                } else {
                    barHeight = NFilterUtils.getStatusBarHeight(this.activity) * 2;
                }
            } else if (this.settings.getTopMarginOverride() != 0) {
                barHeight = this.settings.getTopMarginOverride();
            } else {
                barHeight = NFilterUtils.getStatusBarHeight(this.context) * 2;
            }

            layoutParams.height = barHeight;
            layout.setLayoutParams(layoutParams);
        }

        ImageButton firstSized = (ImageButton) (!this.settings.isDirectLookup()
                ? this.keypadLayout.findViewById(this.resources.getIdentifier(FilterController.decode(""),
                ConfigBuilder.decode(""), this.packageName))
                : this.findView(this.resources.getIdentifier(FilterController.decode(""),
                ConfigBuilder.decode(""), this.packageName)));

        if (firstSized != null) {
            firstSized.setOnClickListener(new OwnerClickListener3(this));
            if (this.settings.getFirstButtonSize() == null) {
                this.setButtonSize(firstSized, halfWidth, height);
            } else {
                // A configured size is a width and a height joined by a separator and read with
                // parseInt; text that is not a number throws NumberFormatException out of this
                // method.
                String[] size = this.settings.getFirstButtonSize().split(FilterController.decode(""));
                this.setButtonSize(firstSized, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            }
        }

        ImageButton secondSized = (ImageButton) (!this.settings.isDirectLookup()
                ? this.keypadLayout.findViewById(this.resources.getIdentifier(ConfigBuilder.decode(""),
                FilterController.decode(""), this.packageName))
                : this.findView(this.resources.getIdentifier(ConfigBuilder.decode(""),
                FilterController.decode(""), this.packageName)));

        if (secondSized != null) {
            // Only a NullPointerException is caught here, and only for this second control.
            try {
                secondSized.setOnClickListener(new ButtonClickListener4(this));
                if (this.settings.getSecondButtonSize() == null) {
                    this.setButtonSize(secondSized, halfWidth, height);
                } else {
                    String[] size = this.settings.getSecondButtonSize().split(ConfigBuilder.decode(""));
                    this.setButtonSize(secondSized, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
                }
            } catch (NullPointerException e) {
            }
        }

        ImageButton thirdSized = (ImageButton) (!this.settings.isDirectLookup()
                ? this.keypadLayout.findViewById(this.resources.getIdentifier(FilterController.decode(""),
                ConfigBuilder.decode(""), this.packageName))
                : this.findView(this.resources.getIdentifier(FilterController.decode(""),
                ConfigBuilder.decode(""), this.packageName)));

        if (thirdSized != null) {
            thirdSized.setOnClickListener(new CcClickListener(this));
            if (this.settings.getThirdButtonSize() == null) {
                this.setButtonSize(thirdSized, halfWidth, height);
                return;
            }
            // The early return above only skips this custom-size path; it has no other effect,
            // since this is the last step.
            String[] size = this.settings.getThirdButtonSize().split(FilterController.decode(""));
            this.setButtonSize(thirdSized, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        }
    }

    /**
     * Fills the ten digit keys: it picks the digit each key shows, resolves its image, looks up
     * its view on first use, sets height, sound, tag and listener, then sets the image and
     * background.
     */
    private void populateButtons(int[] indices) {
        NFilterLOG.i(ConfigBuilder.decode(""), FilterController.decode(""));
        String prefix = ConfigBuilder.decode("");
        NFilterLOG.i(FilterController.decode(""), (new StringBuilder()).insert(0, ConfigBuilder.decode("")).append(this.keyMap).toString());
        NFilterLOG.i(FilterController.decode(""), (new StringBuilder()).insert(0, ConfigBuilder.decode("")).append(this.layoutName).toString());
        this.buttonBackground = this.getResourceId(this.layoutName, KeypadResources.IMAGE_TYPE);

        // Iterates the ten key slots in layout order; buttons caches each key view between calls.
        for (int i = 0; i < 10; ++i) {
            int digit;
            int imageId;
            // With randomized2, slot i shows digit i + 1 and the last slot shows 0, whatever the
            // permutation.
            if (this.randomized2) {
                if (i == 9) {
                    digit = 0;
                } else {
                    digit = i + 1;
                }

                if (this.settings.getKeySuffix() != null) {
                    imageId = this.resources.getIdentifier((new StringBuilder()).insert(0, prefix).append(digit).append(this.settings.getKeySuffix()).toString(), FilterController.decode(""), this.packageName);
                } else {
                    imageId = this.resources.getIdentifier((new StringBuilder()).insert(0, prefix).append(digit).toString(), ConfigBuilder.decode(""), this.packageName);
                }
            } else {
                // Without randomized2 the slot shows the permuted digit; a key map with exactly
                // ten entries overrides the image name when no key suffix is set.
                digit = indices[i];
                if (this.settings.getKeySuffix() != null) {
                    imageId = this.resources.getIdentifier((new StringBuilder()).insert(0, prefix).append(digit).append(this.settings.getKeySuffix()).toString(), FilterController.decode(""), this.packageName);
                } else {
                    HashMap<Integer, String> keyMap = this.keyMap;
                    if (keyMap != null && keyMap.size() == 10) {
                        imageId = this.getResourceId(this.keyMap.get(Integer.valueOf(digit)), KeypadResources.IMAGE_TYPE);
                    } else {
                        imageId = this.resources.getIdentifier((new StringBuilder()).insert(0, prefix).append(digit).toString(), ConfigBuilder.decode(""), this.packageName);
                    }
                }
            }

            String tag;
            String message;
            // An image id of 0 or less only logs, and the key keeps its previous image, tag and
            // listener.
            if (imageId <= 0) {
                tag = FilterController.decode("");
                message = (new StringBuilder()).insert(0, ConfigBuilder.decode("")).append(prefix).append(digit).toString();
            } else {
                // The key view is looked up only once, by an id built from a prefix and the slot
                // number starting at 1, then reused on later refreshes.
                if (this.buttons[i] == null) {
                    int identifier = this.resources.getIdentifier((new StringBuilder()).insert(0, FilterController.decode("")).append(i + 1).toString(), ConfigBuilder.decode(""), this.packageName);
                    if (!this.settings.isDirectLookup()) {
                        this.buttons[i] = (ImageButton) this.keypadLayout.findViewById(identifier);
                    } else {
                        this.buttons[i] = (ImageButton) this.findView(identifier);
                    }
                }

                if (this.buttons[i] == null) {
                    NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode(""));
                }

                this.buttonLayoutParams = (LinearLayout.LayoutParams) this.buttons[i].getLayoutParams();
                this.buttonLayoutParams.height = this.buttonHeight;
                this.buttons[i].setLayoutParams(this.buttonLayoutParams);
                if (!this.settings.isSoundDisabled()) {
                    this.buttons[i].setSoundEffectsEnabled(true);
                } else {
                    this.buttons[i].setSoundEffectsEnabled(false);
                }

                // With randomized2 the first tag field is the displayed digit, otherwise the slot
                // position; the second field is always indices at that slot.
                if (this.randomized2) {
                    this.buttons[i].setTag(this.makeTag(digit, indices[i]));
                    NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode("") + indices[i]);
                } else {
                    this.buttons[i].setTag(this.makeTag(i, indices[i]));
                    NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode("") + i);
                }

                // An exact class match is required, so subclasses of NFilterButton do not receive
                // the talkback settings.
                if (this.buttons[i].getClass() == NFilterButton.class) {
                    ((NFilterButton) this.buttons[i]).setUseTalkbackViaSpeaker(this.talkbackSpeaker);
                    ((NFilterButton) this.buttons[i]).setNoHeadsetDescription(this.noHeadsetDescription);
                }

                // Each listener keeps this indices array, so presses are resolved against the
                // permutation that was current when the keys were filled.
                if (this.settings.isTouchMode()) {
                    this.buttons[i].setOnTouchListener(new CcTouchListener(this, indices));
                } else {
                    this.buttons[i].setOnClickListener(new ArrayClickListener(this, indices));
                }

                // On success the continue skips the log below; a failure while setting images only
                // logs the slot number.
                try {
                    this.buttons[i].setImageResource(imageId);
                    if (this.buttonBackground > 0) {
                        this.buttons[i].setBackgroundResource(this.buttonBackground);
                    }
                    continue;
                } catch (Exception e) {
                    Log.i(FilterController.decode(""), (new StringBuilder()).insert(0, ConfigBuilder.decode("")).append(e).toString());
                    tag = FilterController.decode("");
                    message = (new StringBuilder()).insert(0, ConfigBuilder.decode("")).append(i).toString();
                }
            }
            NFilterLOG.i(tag, message);
        }
    }

    /**
     * Refills the keys from a new permutation and, when reset is true, clears every filled slot
     * and sets inputLength to 0; a null array returns before doing anything.
     */
    private void refreshKeys(int[] indices, boolean reset) {
        if (indices == null) {
            return;
        }
        this.populateButtons(indices);
        // Cleared slots take -1 in encryptedBytes, matching the marker onReady uses for removed
        // entries.
        if (reset) {
            for (int i = 0; i < this.inputLength; ++i) {
                this.digitStrings[i] = null;
                this.encryptedBytes[i] = -1;
            }

            this.inputLength = 0;
        }

        // Always dispatches with focus 0, so after a reset listeners receive the empty-input
        // payload.
        this.dispatchClick(0L);
    }

    /**
     * Without direct lookup the name resolves inside keypadLayout, so this needs keypadLayout to
     * be set first, as isSupported does before bindButtons.
     */
    @Override
    public View findViewByName(String name) {
        if (!this.settings.isDirectLookup()) {
            return this.keypadLayout.findViewById(this.resources.getIdentifier(name, FilterController.decode(""), this.packageName));
        }
        return super.findViewByName(name);
    }

    /**
     * Showing the keypad runs the same path as onReady, which removes the last stored entry or,
     * with none, just dispatches.
     */
    @Override
    public void onShown() {
        this.onReady();
    }

    @Override
    public void onSettingsChanged(ScreenGrid grid) {
        this.layoutButtons(grid);
    }

    /**
     * Runs the full setup and returns true, or returns false when the permission check fails or a
     * key map is present with other than ten entries, the latter also finishing with error 980; a
     * null key map is allowed.
     */
    @Override
    public boolean isSupported(ScreenGrid grid) {
        if (!this.checkPermission()) {
            return false;
        }
        HashMap<Integer, String> keyMap = this.keyMap;
        // Both layout modes resolve a layout id, and an id of 0 is only logged here.
        if (keyMap != null && keyMap.size() != 10) {
            Log.e(FilterController.decode(""), (new StringBuilder()).insert(0, ConfigBuilder.decode("")).append(this.keyMap.size()).toString());
            this.finishWithError(980);
            return false;
        }
        int identifier;
        String tag;
        String message;
        if (this.settings.getLayoutMode().equals(FilterController.decode(""))) {
            identifier = this.resources.getIdentifier(ConfigBuilder.decode(""), FilterController.decode(""), this.packageName);
            if (identifier == 0) {
                tag = ConfigBuilder.decode("");
                message = "";
                NFilterLOG.i(tag, FilterController.decode(message));
            }
        } else {
            identifier = this.resources.getIdentifier(ConfigBuilder.decode(""), FilterController.decode(""), this.packageName);
            if (identifier == 0) {
                tag = ConfigBuilder.decode("");
                message = "";
                NFilterLOG.i(tag, FilterController.decode(message));
            }
        }

        NFilterLOG.i(ConfigBuilder.decode(""), (new StringBuilder()).insert(0, FilterController.decode("")).append(identifier).toString());
        // Without direct lookup the keypad view comes from the settings; otherwise it is found by
        // the resolved id.
        if (!this.settings.isDirectLookup()) {
            this.keypadLayout = (LinearLayout) this.settings.getKeypadView();
            // Without autoRetry the keypad is full width and four rows tall; orientation 1 uses
            // the configured height, other orientations halve it, so 100 gives 400 and 160 halved
            // gives 320.
            if (!this.autoRetry) {
                int orientation = grid.orientation;
                grid.getWidth();
                LinearLayout.LayoutParams params;
                if (orientation == 1) {
                    int rowHeight = this.settings.getButtonHeightDp() == 0 ? grid.getGridUnit() : this.settings.getButtonHeightDp();
                    params = new LinearLayout.LayoutParams(-1, rowHeight * 4);
                } else {
                    int rowHeight = this.settings.getButtonHeightDp() == 0 ? grid.getGridUnit() : this.settings.getButtonHeightDp() / 2;
                    params = new LinearLayout.LayoutParams(-1, rowHeight * 4);
                }

                this.keypadLayout.setLayoutParams(params);
            }
        } else {
            this.keypadLayout = (LinearLayout) this.findView(identifier);
        }

        // Moving the top margin up by the decor view height places the keypad a full window height
        // above its normal position.
        if (!this.settings.getLayoutMode().equals(ConfigBuilder.decode("")) && this.settings.isTopMarginEnabled()) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.keypadLayout.getLayoutParams();
            layoutParams.topMargin = -this.activity.getWindow().getDecorView().getHeight();
            this.keypadLayout.setLayoutParams(layoutParams);
        }

        NFilterLOG.i(FilterController.decode(""), (new StringBuilder()).insert(0, ConfigBuilder.decode("")).append(this.checkEnabled).toString());
        // The keypad is made non-clickable only while checkEnabled is false, and its background is
        // cleared in the first branch.
        if (!this.settings.getLayoutMode().equals(FilterController.decode("")) && this.checkEnabled) {
            this.keypadLayout.setClickable(!this.checkEnabled);
            this.keypadLayout.setBackgroundColor(0);
        } else if (!this.settings.getLayoutMode().equals(ConfigBuilder.decode(""))) {
            if (!this.checkEnabled) {
                this.keypadLayout.setClickable(!this.checkEnabled);
            }
        }

        // The dismiss listener is attached only when checkEnabled is false and randomized is true.
        if (!this.checkEnabled && this.randomized) {
            this.keypadLayout.setOnClickListener(new DismissClickListener(this));
        }

        // buttonHeight must be set before the steps below, since bindButtons and populateButtons
        // apply it to every key and control.
        if (this.settings.getButtonHeightDp() == 0) {
            this.buttonHeight = grid.getGridUnit();
        } else {
            this.buttonHeight = this.settings.getButtonHeightDp();
        }

        // Order matters: the layout and controls are set up before the keys are filled, and the
        // final refresh with reset starts with empty input and sends an empty dispatch.
        this.layoutButtons(grid);
        this.bindButtons();
        this.refreshKeys(this.readShuffledIndices(), true);
        return true;
    }

    /**
     * Detaches the listeners from the digit keys and the action controls before the base class
     * prepares.
     */
    @Override
    public void onPrepare() {
        for (int i = 0; i < this.buttons.length; ++i) {
            this.buttons[i].setOnClickListener(null);
            this.buttons[i].setOnTouchListener(null);
        }

        if (this.secondaryButton != null) {
            this.secondaryButton.setOnClickListener(null);
        }

        if (this.submitButton != null) {
            this.submitButton.setOnClickListener(null);
        }

        if (this.firstButton != null) {
            this.firstButton.setOnTouchListener(null);
            this.firstButton.setOnLongClickListener(null);
        }

        if (this.secondaryButton != null) {
            this.secondaryButton.setOnClickListener(null);
        }

        super.onPrepare();
    }

    /**
     * Clears each digit string and zeroes each encrypted byte before dropping the arrays, then
     * drops the key views and encoded key before the base release.
     */
    @Override
    public void release() {
        if (this.digitStrings != null) {
            int length = this.digitStrings.length;

            for (int i = 0; i < length; ++i) {
                this.digitStrings[i] = null;
            }

            this.digitStrings = null;
        }

        if (this.encryptedBytes != null) {
            int length = this.encryptedBytes.length;

            for (int i = 0; i < length; ++i) {
                this.encryptedBytes[i] = 0;
            }

            this.encryptedBytes = null;
        }

        this.buttons = null;
        this.encodedKey = null;
        super.release();
    }

    /**
     * Recycles each key view and detaches the keypad's listeners and animation; any exception is
     * printed, and release runs in every case through the finally block.
     */
    @Override
    public void destroy() {
        try {
            int length = this.buttons.length;

            for (int i = 0; i < length; ++i) {
                this.recycleView(this.buttons[i]);
                this.buttons[i] = null;
            }

            this.buttons = null;
            this.keypadLayout.setOnClickListener(null);
            this.keypadLayout.setOnTouchListener(null);
            this.keypadLayout.setOnLongClickListener(null);
            this.keypadLayout.setAnimation(null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.release();
        }
    }

    /**
     * Removes the last entry: it clears that slot in the three buffers, lowers inputLength,
     * rebuilds the joined strings and dispatches; with inputLength 3, slot 2 is cleared and slots
     * 0 and 1 are joined.
     */
    @Override
    public void onReady() {
        int length = this.inputLength;
        // With no entries there is nothing to remove, so listeners just receive the empty-input
        // payload.
        if (length - 1 == -1) {
            this.dispatchClick(0L);
        } else {
            this.digitStrings[length - 1] = null;
            this.charBuffer[length - 1] = 0;
            this.encryptedBytes[length - 1] = -1;
            if (length > 0) {
                this.inputLength = length - 1;
            }

            // The deleting flag is raised only for a nonzero delete mode, and listeners read it in
            // the next dispatch.
            if (this.settings.getDeleteMode() != 0) {
                this.deleting = true;
            }

            String joined = "";

            for (int i = 0; i < this.inputLength; ++i) {
                if (!this.digitStrings[i].equals((Object) null)) {
                    joined = (new StringBuilder()).insert(0, joined).append(this.digitStrings[i]).toString();
                } else {
                    NFilterLOG.i(FilterController.decode(""), ConfigBuilder.decode(""));
                }
            }

            // The key manager's crypto state is reset before the shortened byte string is
            // published.
            this.keyboard.resetCrypto();
            this.settings.setBytes(joined.getBytes());
            this.dispatchClick(0L);
        }
    }

    /**
     * Public form of the permutation read, with the same five retries on a null result and the
     * same unsigned masking.
     */
    public int[] readIndexPermutation() {
        int[] indices = new int[10];
        byte[] bytes = this.keyboard.getPermutation(10);
        int attempt;
        if (bytes == null) {
            attempt = 0;

            while (true) {
                if (attempt >= 5) {
                    return indices;
                }

                this.keyboard = new KeyManager(this.activity);
                bytes = this.keyboard.getPermutation(10);
                if (bytes != null) {
                    break;
                }

                ++attempt;
            }
        }

        for (int i = 0; i < bytes.length; ++i) {
            indices[i] = bytes[i] & 255;
        }

        return indices;
    }

    /**
     * Replaces the input buffers with new ones at full capacity, sets the count to 0 and refreshes
     * the key manager's keys, without notifying listeners.
     */
    @Override
    public void onCancel() {
        this.digitStrings = new String[this.maxLength2];
        this.encryptedBytes = new byte[this.maxLength2];
        this.inputLength = 0;
        this.keyboard.refreshKeys();
    }
}
