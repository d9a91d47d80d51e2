package com.melvivio.nfilter;

import android.view.View;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The settings of one keypad: NFilter and the activities fill it with the set* calls, the keypad engines read it.
 * Where the writer and the reader name one setting differently, the reader's getter returns the writer's field
 * (the public key, the XML URL, the target view, the plain-data flags, the seed read as the lock state, the field name,
 * the keypad container, the button drawable sets, heights, colours and custom width, and the one hidden string each
 * keypad activity hands its engine, read there as its view type / keypad mode / layout mode; the input record each
 * engine stores with setInputData / setInputBytes / setBytes / saveBytes, read back as the data its encData carries).
 */
public class ConfigBuilder {

    private boolean activityForXml;
    private int addToolTipYPos;
    private boolean allowRetry;
    private boolean anyDensity;
    private boolean asciiMode;
    private boolean autoHide;
    private boolean autoRetry;
    private boolean backgroundClickClose;
    private String backgroundDrawableName;
    private int bezelSize;
    private int bezelColor;
    private boolean bottomDeleteButtonVisible;
    private boolean bottomDoneButtonVisible;
    private boolean bottomReplaceButtonVisible;
    private boolean bottonDeleteButtonChange;
    private int buttonHeight;
    private String buttonText;
    private byte[] byteMessage;
    private String[] byteParams;
    private String cancelLabel;
    private int charKeyMode;
    private int charKeyPadButtonHeight;
    private String charset = "";
    private String checksumData;
    private int cipherType;
    private boolean clearOnFinish;
    private String closeText;
    private int closingTime;
    private boolean convertData;
    private int cursorPosition;
    private int customDisplayHeight;
    private boolean customDisplaySizeEnabled;
    private int customDisplayWidth;
    private int customKeypadGap;
    private int customKeypadPositionX;
    private int[] customKeypadPositions;
    private int customKeypadWidthMargin;
    private int customKeypadWidthPosition;
    private boolean customTopToolbar;
    private byte[] data;
    private boolean debugModeFlag;
    private int delayMillis;
    private String[] deleteButtonDrawableSet = new String[2];
    private String desc;
    private String descSecond;
    private boolean disableCopy;
    private String doneButtonDescription;
    private String doneButtonLayout;
    private byte[] dummyBytes;
    private boolean editable;
    private String emptyButtonRes;
    private String emptyClipDataMessage;
    private byte[] encryptedData;
    private boolean encryptedFlag;
    private String encryptedMessage;
    private String encryptedSeed;
    private int errorResID;
    private HashMap<Integer, String> extraMap;
    private boolean fakeButtonPress;
    private String firstSizeSpec;
    private boolean fixed;
    private int fontColor;
    private float fontSize;
    private String forceKey = "";
    private boolean forceRefresh;
    private boolean forceUppercase;
    private HashMap<Integer, String> foregroundDrawableNameSet;
    private long functionBar;
    private String hashData;
    private boolean hideCaret;
    private boolean initChgFlag;
    private String[] initialDigits;
    private byte[] inputData;
    private boolean keepMasked;
    private byte[] key;
    private int keyHeight;
    private String[] keyLabels;
    private HashMap<Integer, String> keyMap;
    private String keyModeName;
    private int keyMode;
    private String keyPermutation;
    private String keyValueByType;
    private String[] keyValues;
    private String keypadTypeName = "";
    private long keypadType;
    private int layoutFlag;
    private String layoutSpec;
    private String locale;
    private String logTag;
    private int margin;
    private int marginHeight;
    private int maskMode;
    private String[] maskedDigits;
    private int maxInputLength;
    private int maxKeyPadHeight;
    private int maxLength;
    private boolean newToken;
    private String nextButtonLayout;
    private View nfilterView;
    private boolean noCopy;
    private String noHeadsetDescription;
    private boolean noPadding;
    private boolean noSound;
    private int numKeyPadBackgroundColor;
    private int numKeyPadButtonHeight;
    private String numPadBackground;
    private float numPadHeight;
    private String numPadSrc;
    private boolean okCancelChange;
    private NFilterOnClickListener onClickListener;
    private boolean originalKeyPad;
    private HashMap<Integer, String> otherOptions;
    private int padOption;
    private String[] params;
    private View parentView;
    private boolean parentViewClickable;
    private byte[] plainBytes;
    private boolean plainDataEnable;
    private boolean plainNormalDataEnable;
    private String preButtonLayout;
    private byte[] publicKeyBytes;
    private boolean randomized;
    private String[] replaceButtonDrawableSet = new String[2];
    private int retryCount;
    private boolean reuseRenderer;
    private String rootLayoutName = "";
    private String sHA;
    private String sHASeed;
    private String secondaryKey;
    private boolean secureEntry;
    private boolean secureInput;
    private int secureInputMode;
    private boolean secureKeypad;
    private long lockState;
    private int segmentLength;
    private String serialNumBottomText;
    private boolean shiftDoubleTap;
    private boolean shiftNumber;
    private boolean showDone;
    private boolean showPopupEnabled;
    private byte[] shuffleData;
    private int size;
    private boolean skipAnimation;
    private boolean splitInput;
    private boolean supportCertKeypad;
    private boolean useTalkbackViaSpeaker;
    private String token;
    private boolean toolTipVisible;
    private int topToolbarHeight;
    private float touchSensitivity;
    private boolean useResetInit;
    private boolean useSeperator;
    private boolean useSerialNumBottomSpecialKey;
    private byte[] userDataBytes;
    private String userDataString;
    private boolean usingRootLinearLayout;
    private boolean vibrateOnKey;
    private boolean viewTopLayoutable;
    private String widthSpec;
    private boolean windowTouchable;
    private String xmlUrl;
    private int accessibilityMode;
    private String actionButtonSize;
    private String actionDescription = "";
    private String appCode = "";
    private int baseWidth;
    private String broadcastRequestAction = "";
    private String broadcastResponseAction = "";
    private int callType;
    private String cancelButtonSize;
    private String clearButtonSize;
    private String completeButtonSize;
    private String confirmKeyName = "";
    private String deleteButtonSize;
    private int deleteFlag;
    private int deleteMode;
    private int deleteOption;
    private int displayMode;
    private String firstButtonSize;
    private int functionRowHeight;
    private String hideButtonSize;
    private String hostButtonSize;
    private String iconButtonSize;
    private int inputType;
    private int keyPadType;
    private String keySuffix;
    private String keypadInfo = "";
    private String keypadOption = "";
    private String launchMode = "";
    private String layoutInfo = "";
    private String leftAuxSize;
    private int minLength;
    private int mode;
    private byte[] optionBytes;
    private View overlayView;
    private String refreshButtonSize;
    private String requestAction = "";
    private String responseAction = "";
    private String rightAuxSize;
    private String secondButtonSize;
    private String serviceCode = "";
    private String spaceButtonSize;
    private String thirdButtonSize;
    private String timedButtonSize;
    private String toggleButtonSize;
    private boolean hasAuxButtons;
    private boolean activityMode;
    private boolean aesEnabled;
    private boolean altLayout;
    private boolean alternateLayout;
    private boolean cancelTouchOnRelease;
    private boolean checkEnabled;
    private boolean compact;
    private boolean customView;
    private boolean dialogEnabled;
    private boolean directEncryption;
    private boolean directLookup;
    private boolean dummyKeyEnabled;
    private boolean enhanced;
    private boolean fixedButtonSize;
    private boolean fixedSize;
    private boolean fullScreen;
    private boolean gestureEnabled;
    private boolean hiddenAbove;
    private boolean keepLast;
    private boolean keepNormalData;
    private boolean keypadEnabled;
    private boolean layoutFixed;
    private boolean layoutLocked;
    private boolean offscreen;
    private boolean plainEncoding;
    private boolean randomized2;
    private boolean secureMode;
    private boolean simpleEncData;
    private boolean topAligned;
    private boolean topMarginEnabled;
    private boolean topMarginShifted;
    private boolean touchMode;
    private boolean useNormalData;
    private boolean vibrateEnabled;
    private boolean keepsLayoutSize;
    private boolean omitsPrefix;
    private boolean usesActivityLayout;
    private boolean usesTouchInput;
    private String[] buttonResIds;
    private String modeName;
    private final ArrayList<String> sizeSpecs = new ArrayList<String>();

    public static String decode(String s) {
        return s;
    }

    public void addSizeSpec(String spec) { sizeSpecs.add(spec); }

    /** Forgets the key material and the typed input. */
    public void clear() { publicKeyBytes = null; inputData = null; dummyBytes = null; plainBytes = null; encryptedData = null; }

    public void setActivityForXml(boolean activityForXml) { this.activityForXml = activityForXml; }
    public void setAddToolTipYPos(int addToolTipYPos) { this.addToolTipYPos = addToolTipYPos; }
    public void setAllowRetry(boolean allowRetry) { this.allowRetry = allowRetry; }
    public void setAnyDensity(boolean anyDensity) { this.anyDensity = anyDensity; }
    public void setAsciiMode(boolean asciiMode) { this.asciiMode = asciiMode; }
    public void setAutoHide(boolean autoHide) { this.autoHide = autoHide; }
    public void setAutoRetry(boolean autoRetry) { this.autoRetry = autoRetry; }
    public void setBackgroundClickClose(boolean backgroundClickClose) { this.backgroundClickClose = backgroundClickClose; }
    public void setBackgroundDrawableName(String backgroundDrawableName) { this.backgroundDrawableName = backgroundDrawableName; }
    public void setBezel(int size, int color) { this.bezelSize = size; this.bezelColor = color; }
    public void setBottomDeleteButtonVisible(boolean bottomDeleteButtonVisible) { this.bottomDeleteButtonVisible = bottomDeleteButtonVisible; }
    public void setBottomDoneButtonVisible(boolean bottomDoneButtonVisible) { this.bottomDoneButtonVisible = bottomDoneButtonVisible; }
    public void setBottomReplaceButtonVisible(boolean bottomReplaceButtonVisible) { this.bottomReplaceButtonVisible = bottomReplaceButtonVisible; }
    public void setBottonDeleteButtonChange(boolean bottonDeleteButtonChange) { this.bottonDeleteButtonChange = bottonDeleteButtonChange; }
    public void setButtonHeight(int buttonHeight) { this.buttonHeight = buttonHeight; }
    public void setButtonText(String buttonText) { this.buttonText = buttonText; }
    public void setByteMessage(byte[] byteMessage) { this.byteMessage = byteMessage; }
    public void setByteParams(String[] byteParams) { this.byteParams = byteParams; }
    public void setBytes(byte[] bytes) { this.inputData = bytes; }
    public void setCancelLabel(String cancelLabel) { this.cancelLabel = cancelLabel; }
    public void setCharKeyMode(int charKeyMode) { this.charKeyMode = charKeyMode; }
    public void setCharKeyPadButtonHeight(int charKeyPadButtonHeight) { this.charKeyPadButtonHeight = charKeyPadButtonHeight; }
    public void setCharset(String charset) { this.charset = charset; }
    public void setChecksumData(String checksumData) { this.checksumData = checksumData; }
    public void setCipherType(int cipherType) { this.cipherType = cipherType; }
    public void setClearOnFinish(boolean clearOnFinish) { this.clearOnFinish = clearOnFinish; }
    public void setCloseText(String closeText) { this.closeText = closeText; }
    public void setClosingTime(int closingTime) { this.closingTime = closingTime; }
    public void setConvertData(boolean convertData) { this.convertData = convertData; }
    public void setCursorPosition(int cursorPosition) { this.cursorPosition = cursorPosition; }
    public void setCustomDisplayHeight(int customDisplayHeight) { this.customDisplayHeight = customDisplayHeight; }
    public void setCustomDisplaySizeEnabled(boolean customDisplaySizeEnabled) { this.customDisplaySizeEnabled = customDisplaySizeEnabled; }
    public void setCustomDisplayWidth(int customDisplayWidth) { this.customDisplayWidth = customDisplayWidth; }
    public void setCustomKeypadGap(int customKeypadGap) { this.customKeypadGap = customKeypadGap; }
    public void setCustomKeypadPositionX(int customKeypadPositionX) { this.customKeypadPositionX = customKeypadPositionX; }
    public void setCustomKeypadPositions(int[] customKeypadPositions) { this.customKeypadPositions = customKeypadPositions; }
    public void setCustomKeypadWidthMargin(int customKeypadWidthMargin) { this.customKeypadWidthMargin = customKeypadWidthMargin; }
    public void setCustomKeypadWidthPosition(int customKeypadWidthPosition) { this.customKeypadWidthPosition = customKeypadWidthPosition; }
    public void setCustomTopToolbar(boolean customTopToolbar) { this.customTopToolbar = customTopToolbar; }
    public void setData(byte[] data) { this.data = data; }
    public void setDebugModeFlag(boolean debugModeFlag) { this.debugModeFlag = debugModeFlag; }
    public void setDelayMillis(int delayMillis) { this.delayMillis = delayMillis; }
    public void setDeleteButtonDrawableSet(String[] deleteButtonDrawableSet) { this.deleteButtonDrawableSet = deleteButtonDrawableSet; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setDescSecond(String descSecond) { this.descSecond = descSecond; }
    public void setDisableCopy(boolean disableCopy) { this.disableCopy = disableCopy; }
    public void setDoneButtonDescription(String doneButtonDescription) { this.doneButtonDescription = doneButtonDescription; }
    public void setDoneButtonLayout(String doneButtonLayout) { this.doneButtonLayout = doneButtonLayout; }
    public void setDummyBytes(byte[] dummyBytes) { this.dummyBytes = dummyBytes; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setEmptyButtonRes(String emptyButtonRes) { this.emptyButtonRes = emptyButtonRes; }
    public void setEmptyClipDataMessage(String emptyClipDataMessage) { this.emptyClipDataMessage = emptyClipDataMessage; }
    public void setEncryptedData(byte[] encryptedData) { this.encryptedData = encryptedData; }
    public void setEncryptedFlag(boolean encryptedFlag) { this.encryptedFlag = encryptedFlag; }
    public void setEncryptedMessage(String encryptedMessage) { this.encryptedMessage = encryptedMessage; }
    public void setEncryptedSeed(String encryptedSeed) { this.encryptedSeed = encryptedSeed; }
    public void setErrorResID(int errorResID) { this.errorResID = errorResID; }
    public void setExtraMap(HashMap<Integer, String> extraMap) { this.extraMap = extraMap; }
    public void setFakeButtonPress(boolean fakeButtonPress) { this.fakeButtonPress = fakeButtonPress; }
    public void setFirstSizeSpec(String firstSizeSpec) { this.firstSizeSpec = firstSizeSpec; }
    public void setFixed(boolean fixed) { this.fixed = fixed; }
    public void setFontColor(int fontColor) { this.fontColor = fontColor; }
    public void setFontSize(float fontSize) { this.fontSize = fontSize; }
    public void setForceKey(String forceKey) { this.forceKey = forceKey; }
    public void setForceRefresh(boolean forceRefresh) { this.forceRefresh = forceRefresh; }
    public void setForceUppercase(boolean forceUppercase) { this.forceUppercase = forceUppercase; }
    public void setForegroundDrawableNameSet(HashMap<Integer, String> foregroundDrawableNameSet) { this.foregroundDrawableNameSet = foregroundDrawableNameSet; }
    public void setFunctionBar(long functionBar) { this.functionBar = functionBar; }
    public void setHashData(String hashData) { this.hashData = hashData; }
    public void setHideCaret(boolean hideCaret) { this.hideCaret = hideCaret; }
    public void setInitChgFlag(boolean initChgFlag) { this.initChgFlag = initChgFlag; }
    public void setInitialDigits(String[] initialDigits) { this.initialDigits = initialDigits; }
    public void setInputBytes(byte[] inputData) { this.inputData = inputData; }
    public void setInputData(byte[] inputData) { this.inputData = inputData; }
    public void setKeepMasked(boolean keepMasked) { this.keepMasked = keepMasked; }
    public void setKey(byte[] key) { this.key = key; }
    public void setKeyHeight(int keyHeight) { this.keyHeight = keyHeight; }
    public void setKeyLabels(String[] keyLabels) { this.keyLabels = keyLabels; }
    public void setKeyMap(HashMap<Integer, String> keyMap) { this.keyMap = keyMap; }
    public void setKeyMode(String keyModeName) { this.keyModeName = keyModeName; }
    public void setKeyMode(int keyMode) { this.keyMode = keyMode; }
    public void setKeyPermutation(String keyPermutation) { this.keyPermutation = keyPermutation; }
    public void setKeyValueByType(String keyValueByType) { this.keyValueByType = keyValueByType; }
    public void setKeyValues(String[] keyValues) { this.keyValues = keyValues; }
    public void setKeypadType(String keypadTypeName) { this.keypadTypeName = keypadTypeName; }
    public void setKeypadType(long keypadType) { this.keypadType = keypadType; }
    public void setLayoutFlag(int layoutFlag) { this.layoutFlag = layoutFlag; }
    public void setLayoutSpec(String layoutSpec) { this.layoutSpec = layoutSpec; }
    public void setLocale(String locale) { this.locale = locale; }
    public void setLogTag(String logTag) { this.logTag = logTag; }
    public void setMargin(int margin) { this.margin = margin; }
    public void setMarginHeight(int marginHeight) { this.marginHeight = marginHeight; }
    public void setMaskMode(int maskMode) { this.maskMode = maskMode; }
    public void setMaskedDigits(String[] maskedDigits) { this.maskedDigits = maskedDigits; }
    public void setMaxInputLength(int maxInputLength) { this.maxInputLength = maxInputLength; }
    public void setMaxKeyPadHeight(int maxKeyPadHeight) { this.maxKeyPadHeight = maxKeyPadHeight; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public void setNewToken(boolean newToken) { this.newToken = newToken; }
    public void setNextButtonLayout(String nextButtonLayout) { this.nextButtonLayout = nextButtonLayout; }
    public void setNfilterView(View nfilterView) { this.nfilterView = nfilterView; }
    public void setNoCopy(boolean noCopy) { this.noCopy = noCopy; }
    public void setNoHeadsetDescription(String noHeadsetDescription) { this.noHeadsetDescription = noHeadsetDescription; }
    public void setNoPadding(boolean noPadding) { this.noPadding = noPadding; }
    public void setNoSound(boolean noSound) { this.noSound = noSound; }
    public void setNumKeyPadBackgroundColor(int numKeyPadBackgroundColor) { this.numKeyPadBackgroundColor = numKeyPadBackgroundColor; }
    public void setNumKeyPadButtonHeight(int numKeyPadButtonHeight) { this.numKeyPadButtonHeight = numKeyPadButtonHeight; }
    public void setNumPadBackground(String numPadBackground) { this.numPadBackground = numPadBackground; }
    public void setNumPadHeight(float numPadHeight) { this.numPadHeight = numPadHeight; }
    public void setNumPadSrc(String numPadSrc) { this.numPadSrc = numPadSrc; }
    public void setOkCancelChange(boolean okCancelChange) { this.okCancelChange = okCancelChange; }
    public void setOkLabel(String doneButtonDescription) { this.doneButtonDescription = doneButtonDescription; }
    public void setOnClickListener(NFilterOnClickListener onClickListener) { this.onClickListener = onClickListener; }
    public void setOriginalKeyPad(boolean originalKeyPad) { this.originalKeyPad = originalKeyPad; }
    public void setOtherOptions(HashMap<Integer, String> otherOptions) { this.otherOptions = otherOptions; }
    public void setPadOption(int padOption) { this.padOption = padOption; }
    public void setParams(String[] params) { this.params = params; }
    public void setParentView(View parentView) { this.parentView = parentView; }
    public void setParentViewClickable(boolean parentViewClickable) { this.parentViewClickable = parentViewClickable; }
    public void setPlainBytes(byte[] plainBytes) { this.plainBytes = plainBytes; }
    public void setPlainDataEnable(boolean plainDataEnable) { this.plainDataEnable = plainDataEnable; }
    public void setPlainNormalDataEnable(boolean plainNormalDataEnable) { this.plainNormalDataEnable = plainNormalDataEnable; }
    public void setPreButtonLayout(String preButtonLayout) { this.preButtonLayout = preButtonLayout; }
    public void setPublicKeyBytes(byte[] publicKeyBytes) { this.publicKeyBytes = publicKeyBytes; }
    public void setRandomized(boolean randomized) { this.randomized = randomized; }
    public void setReplaceButtonDrawableSet(String[] replaceButtonDrawableSet) { this.replaceButtonDrawableSet = replaceButtonDrawableSet; }
    public void setRetryCount(int retryCount) { this.retryCount = retryCount; }
    public void setReuseRenderer(boolean reuseRenderer) { this.reuseRenderer = reuseRenderer; }
    public void setRootLayoutName(String rootLayoutName) { this.rootLayoutName = rootLayoutName; }
    public void setSHA(String sHA) { this.sHA = sHA; }
    public void setSHASeed(String sHASeed) { this.sHASeed = sHASeed; }
    public void setSecondaryKey(String secondaryKey) { this.secondaryKey = secondaryKey; }
    public void setSecureEntry(boolean secureEntry) { this.secureEntry = secureEntry; }
    public void setSecureInput(boolean secureInput) { this.secureInput = secureInput; }
    public void setSecureInputMode(int secureInputMode) { this.secureInputMode = secureInputMode; }
    public void setSecureKeypad(boolean secureKeypad) { this.secureKeypad = secureKeypad; }
    public void setSeed(long lockState) { this.lockState = lockState; }
    public void setSegmentLength(int segmentLength) { this.segmentLength = segmentLength; }
    public void setSerialNumBottomText(String serialNumBottomText) { this.serialNumBottomText = serialNumBottomText; }
    public void setShiftDoubleTap(boolean shiftDoubleTap) { this.shiftDoubleTap = shiftDoubleTap; }
    public void setShiftNumber(boolean shiftNumber) { this.shiftNumber = shiftNumber; }
    public void setShowDone(boolean showDone) { this.showDone = showDone; }
    public void setShowPopupEnabled(boolean showPopupEnabled) { this.showPopupEnabled = showPopupEnabled; }
    public void setShuffleData(byte[] shuffleData) { this.shuffleData = shuffleData; }
    public void setSize(int size) { this.size = size; }
    public void setSkipAnimation(boolean skipAnimation) { this.skipAnimation = skipAnimation; }
    public void setSplitInput(boolean splitInput) { this.splitInput = splitInput; }
    public void setSupportCertKeypad(boolean supportCertKeypad) { this.supportCertKeypad = supportCertKeypad; }
    public void setTalkback(boolean useTalkbackViaSpeaker) { this.useTalkbackViaSpeaker = useTalkbackViaSpeaker; }
    public void setToken(String token) { this.token = token; }
    public void setToolTipVisible(boolean toolTipVisible) { this.toolTipVisible = toolTipVisible; }
    public void setTopToolbarHeight(int topToolbarHeight) { this.topToolbarHeight = topToolbarHeight; }
    public void setTouchSensitivity(float touchSensitivity) { this.touchSensitivity = touchSensitivity; }
    public void setUseResetInit(boolean useResetInit) { this.useResetInit = useResetInit; }
    public void setUseSeperator(boolean useSeperator) { this.useSeperator = useSeperator; }
    public void setUseSerialNumBottomSpecialKey(boolean useSerialNumBottomSpecialKey) { this.useSerialNumBottomSpecialKey = useSerialNumBottomSpecialKey; }
    public void setUseTalkbackViaSpeaker(boolean useTalkbackViaSpeaker) { this.useTalkbackViaSpeaker = useTalkbackViaSpeaker; }
    public void setUserDataBytes(byte[] userDataBytes) { this.userDataBytes = userDataBytes; }
    public void setUserDataString(String userDataString) { this.userDataString = userDataString; }
    public void setUsingRootLinearLayout(boolean usingRootLinearLayout) { this.usingRootLinearLayout = usingRootLinearLayout; }
    public void setVibrateOnKey(boolean vibrateOnKey) { this.vibrateOnKey = vibrateOnKey; }
    public void setViewTopLayoutable(boolean viewTopLayoutable) { this.viewTopLayoutable = viewTopLayoutable; }
    public void setWidthSpec(String widthSpec) { this.widthSpec = widthSpec; }
    public void setWindowTouchable(boolean windowTouchable) { this.windowTouchable = windowTouchable; }
    public void setXmlUrl(String xmlUrl) { this.xmlUrl = xmlUrl; }

    public int getAccessibilityMode() { return accessibilityMode; }
    public String getActionButtonSize() { return actionButtonSize; }
    public String getActionDescription() { return actionDescription; }
    public String getAppCode() { return appCode; }
    public int getBackgroundColor() { return numKeyPadBackgroundColor; }
    public String[] getBackspaceResources() { return deleteButtonDrawableSet; }
    public int getBaseWidth() { return baseWidth; }
    public String getBlankKeyImage() { return emptyButtonRes; }
    public int getBorderColor() { return bezelColor; }
    public int getBorderWidth() { return bezelSize; }
    public int getBottomMargin() { return customKeypadPositionX; }
    public String getBroadcastRequestAction() { return broadcastRequestAction; }
    public String getBroadcastResponseAction() { return broadcastResponseAction; }
    public String getButtonBackground() { return numPadBackground; }
    public int getButtonHeight() { return buttonHeight; }
    public int getButtonHeightDp() { return numKeyPadButtonHeight; }
    public String[] getButtonLabels() { return replaceButtonDrawableSet; }
    public int getButtonLayoutHeight() { return charKeyPadButtonHeight; }
    public int getCallType() { return callType; }
    public String getCancelButtonSize() { return cancelButtonSize; }
    public String getClearButtonSize() { return clearButtonSize; }
    public NFilterOnClickListener getClickListener() { return onClickListener; }
    public String getCompleteButtonSize() { return completeButtonSize; }
    public long getConfigToken() { return lockState; }
    public String getConfirmKeyName() { return confirmKeyName; }
    public View getContainer() { return nfilterView; }
    public View getContainerView() { return nfilterView; }
    public int getControlBarHeight() { return topToolbarHeight; }
    public int getControlHeight() { return topToolbarHeight; }
    public String getDecodeKey() { return inputText(); }
    public String getDeleteButtonSize() { return deleteButtonSize; }
    public int getDeleteFlag() { return deleteFlag; }
    public int getDeleteMode() { return deleteMode; }
    public int getDeleteOption() { return deleteOption; }
    public int getDisplayMode() { return displayMode; }
    public String getDoneDescription() { return doneButtonDescription; }
    public byte[] getDummyBytes() { return dummyBytes; }
    public String getEncryptParam() { return inputText(); }
    public String getEncryptionKey() { return inputText(); }
    public byte[] getFieldName() { return data; }
    public String getFirstButtonSize() { return firstButtonSize; }
    public int getFunctionRowHeight() { return functionRowHeight; }
    public String getHideButtonSize() { return hideButtonSize; }
    public String getHostButtonSize() { return hostButtonSize; }
    public String getIconButtonSize() { return iconButtonSize; }
    public String[] getImageNames() { return deleteButtonDrawableSet; }
    public byte[] getInputData() { return inputData; }
    public int getInputType() { return inputType; }
    public String getKeyBackground() { return numPadBackground; }
    public int getKeyCount() { return maxLength; }
    public int getKeyHeight() { return keyHeight; }
    public String[] getKeyLabels() { return keyLabels; }
    public HashMap<Integer, String> getKeyMap() { return keyMap; }
    public int getKeyPadType() { return keyPadType; }
    public String getKeySuffix() { return keySuffix; }
    public String[] getKeyValues() { return keyValues; }
    public String getKeypadInfo() { return keypadInfo; }
    public String getKeypadMode() { return forceKey; }
    public String getKeypadOption() { return keypadOption; }
    public long getKeypadType() { return keypadType; }
    public View getKeypadView() { return nfilterView; }
    public String getLaunchMode() { return launchMode; }
    public byte[] getLayoutData() { return publicKeyBytes; }
    public String getLayoutFile() { return xmlUrl; }
    public String getLayoutInfo() { return layoutInfo; }
    public String getLayoutMode() { return keypadTypeName; }
    public String getLayoutName() { return rootLayoutName; }
    public int[] getLayoutRules() { return customKeypadPositions; }
    public String getLeftAuxSize() { return leftAuxSize; }
    public int getLeftMargin() { return customKeypadWidthMargin; }
    public long getLockState() { return lockState; }
    public int getMaxLength() { return maxLength; }
    public int getMinLength() { return minLength; }
    public int getMode() { return mode; }
    public String getNoHeadsetDescription() { return noHeadsetDescription; }
    public byte[] getOptionBytes() { return optionBytes; }
    public View getOverlayView() { return overlayView; }
    public View getParentView() { return parentView; }
    public String getRefreshButtonSize() { return refreshButtonSize; }
    public String getRequestAction() { return requestAction; }
    public String[] getResetResources() { return replaceButtonDrawableSet; }
    public String getResponseAction() { return responseAction; }
    public String getRightAuxSize() { return rightAuxSize; }
    public int getRightMargin() { return customKeypadGap; }
    public float getScale() { return numPadHeight; }
    public String getSecondButtonSize() { return secondButtonSize; }
    public String getServiceCode() { return serviceCode; }
    public String getSpaceButtonSize() { return spaceButtonSize; }
    public byte[] getSysCode() { return inputData; }
    public View getTargetView() { return nfilterView; }
    public String getThirdButtonSize() { return thirdButtonSize; }
    public String getTimedButtonSize() { return timedButtonSize; }
    public String getToggleButtonSize() { return toggleButtonSize; }
    public int getToolTipMargin() { return addToolTipYPos; }
    public int getTopBarHeight() { return topToolbarHeight; }
    public int getTopMarginOverride() { return topToolbarHeight; }
    public int getTopOffset() { return addToolTipYPos; }
    public String getViewType() { return charset; }
    public int getWidthPercent() { return customKeypadWidthPosition; }
    public boolean hasAuxButtons() { return hasAuxButtons; }
    public boolean isActivityMode() { return activityMode; }
    public boolean isAesEnabled() { return aesEnabled; }
    public boolean isAltLayout() { return altLayout; }
    public boolean isAlternateLayout() { return alternateLayout; }
    public boolean isAutoRetry() { return autoRetry; }
    public boolean isCancelTouchOnRelease() { return cancelTouchOnRelease; }
    public boolean isCheckEnabled() { return checkEnabled; }
    public boolean isClearOnFinish() { return clearOnFinish; }
    public boolean isCompact() { return compact; }
    public boolean isCustomView() { return customView; }
    public boolean isDialogEnabled() { return dialogEnabled; }
    public boolean isDirectEncryption() { return directEncryption; }
    public boolean isDirectLookup() { return directLookup; }
    public boolean isDummyKeyEnabled() { return dummyKeyEnabled; }
    public boolean isDummyOmitted() { return noPadding; }
    public boolean isEnhanced() { return enhanced; }
    public boolean isFixedButtonSize() { return fixedButtonSize; }
    public boolean isFixedSize() { return fixedSize; }
    public boolean isFullScreen() { return fullScreen; }
    public boolean isGestureEnabled() { return gestureEnabled; }
    public boolean isHiddenAbove() { return hiddenAbove; }
    public boolean isKeepLast() { return keepLast; }
    public boolean isKeepNormalData() { return keepNormalData; }
    public boolean isKeypadEnabled() { return keypadEnabled; }
    public boolean isLayoutFixed() { return layoutFixed; }
    public boolean isLayoutLocked() { return layoutLocked; }
    public boolean isOffscreen() { return offscreen; }
    public boolean isPlainDataEnabled() { return plainDataEnable; }
    public boolean isPlainEncoding() { return plainEncoding; }
    public boolean isPlainNormalDataEnabled() { return plainNormalDataEnable; }
    public boolean isRandomized() { return randomized; }
    public boolean isRandomized2() { return randomized2; }
    public boolean isSecureInput() { return secureInput; }
    public boolean isSecureMode() { return secureMode; }
    public boolean isSimpleEncData() { return simpleEncData; }
    public boolean isSoundDisabled() { return noSound; }
    public boolean isSoundMuted() { return noSound; }
    public boolean isTalkbackSpeaker() { return useTalkbackViaSpeaker; }
    public boolean isTalkbackViaSpeaker() { return useTalkbackViaSpeaker; }
    public boolean isToolTipEnabled() { return toolTipVisible; }
    public boolean isToolTipMode() { return toolTipVisible; }
    public boolean isTopAligned() { return topAligned; }
    public boolean isTopMarginEnabled() { return topMarginEnabled; }
    public boolean isTopMarginShifted() { return topMarginShifted; }
    public boolean isTouchMode() { return touchMode; }
    public boolean isUseNormalData() { return useNormalData; }
    public boolean isVibrateEnabled() { return vibrateEnabled; }
    public boolean keepsLayoutSize() { return keepsLayoutSize; }
    public boolean omitsPrefix() { return omitsPrefix; }
    public boolean usesActivityLayout() { return usesActivityLayout; }
    public boolean usesTouchInput() { return usesTouchInput; }
    public int isDeleteMode() { return deleteMode; }
    public String[] getButtonResIds() { return buttonResIds; }
    public String getModeName() { return modeName; }
    public String getKeyPrefix() { return inputText(); }
    public boolean isShowDone() { return showDone; }
    public boolean isShiftDoubleTap() { return shiftDoubleTap; }
    public void saveBytes(byte[] bytes) { this.inputData = bytes; }

    /** The input record the engine stored last, as the text it encrypts into the result's encData. */
    private String inputText() { return inputData == null ? "" : new String(inputData); }
}
