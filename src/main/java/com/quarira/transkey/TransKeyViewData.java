/*
 * Serializable holder of package-private fields describing an input keypad view: layout and keypad
 * settings, entered and displayed text, cursor and selection, focus, touch point, error and lock
 * state, and cipher bytes. It has no behaviour, and because the fields are package-private, only
 * classes in this package can access them directly.
 */
package com.quarira.transkey;

import java.io.Serializable;

public class TransKeyViewData implements Serializable {
    String layoutName;
    int keyboardType;
    int keyCount;
    int rowCount;
    int columnCount;
    boolean isShuffled;
    boolean isSecure;
    int maxLength;

    /**
     * Starts as two null slots; each StringBuffer must be created before use.
     */
    StringBuffer[] keyBuffers;
    String inputText;
    String displayText;
    String hintText;
    String labelText;

    int cursorPosition;
    int startPosition;
    int endPosition;
    boolean isEnabled;
    boolean isFocused;
    boolean isVisible;

    String errorText;
    int retryCount;
    boolean isLocked;

    int keyState;
    int pressedIndex;
    int selectedIndex;

    int touchX;
    int touchY;

    byte[] encryptedData;

    // TransKeyCtrl keeps its state under these names (its text fields start null until its init
    // sets them); TransKeyPopOver keeps the keypad to return to from the symbol keypad in
    // savedKeypadType.
    int inputLength;
    int inputType;
    int minLength;
    int initialKeypadType;
    int currentKeypadType;
    int lastKeypadType;
    int savedKeypadType;
    int uniqueIdType;
    int hintTextSize;
    int keypadMargin;
    int keypadTopMargin;
    int leftRightMargin;
    int editCharReduceRate;
    int buttonEventListenerType;
    boolean showCursor;
    boolean playButtonSound;
    boolean sequencialKey;
    boolean disableSymbol;
    boolean disableSpace;
    boolean maskImmediately;
    byte[] cipherData;
    String dummyData;
    String label;
    String hint;
    String maxLengthMessage;
    String minLengthMessage;
    String disableSymbolMessage;
    /**
     * Also two null slots, set at the declaration rather than in the constructor.
     */
    StringBuffer[] keyStrings = new StringBuffer[2];

    /**
     * inputText is left null while the other display strings start empty, so readers must allow
     * for a null inputText; the zero and false assignments match Java's defaults.
     */
    public TransKeyViewData() {
        this.keyBuffers = new StringBuffer[2];
        this.displayText = "";
        this.hintText = "";
        this.labelText = "";
        this.cursorPosition = 0;
        this.startPosition = 0;
        this.endPosition = 0;
        this.isFocused = false;
        this.isVisible = false;
        this.errorText = "";
        this.retryCount = 0;
        this.isLocked = false;
        this.touchX = 0;
        this.touchY = 0;
    }
}
