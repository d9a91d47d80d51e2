/*
 * Runs a secure numeric keypad screen. It reads a long list of options from the launching Intent,
 * builds a ConfigBuilder and a ScreenGrid, and hands both to a ShuffledKeypad controller. It then
 * calls onConfigurationChanged itself, which builds the SecureInputLayout once and applies the
 * grid and layout for the current orientation. Each keypad result arrives in onNFilterClick, which
 * decrypts the entered value, turns it into masked display text according to maskMode, spreads
 * that text over one, two or per-digit edit texts, and schedules handler messages 100 and 200.
 * Helper objects such as NumHandler, KeyReceiver and the click listeners are constructed with this
 * activity, and static getters return its private fields. finish and onDestroy cancel pending
 * messages, drop view references and unregister the receiver that onCreate registered.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * As a KeyListener, every key callback returns true and getInputType reports TYPE_NULL. As an
 * NFilterOnClickListener, it takes each keypad result through onNFilterClick.
 */
public class NFilterNum extends Activity implements NFilterOnClickListener, KeyListener {
    /**
     * When true, initKeypadView sets isFlagA and clears isFlagB, and useAltKeypad is then ignored.
     */
    private boolean isSecureMode;
    /**
     * Created in onCreate with one of three constructors. Every configuration change re-moded and
     * regridded it, and onDestroy sets it to null.
     */
    private ScreenGrid nfilterConfig = null;
    private String titleText = "";
    private String initialText = "";
    private String hintText = null;
    private int maxLength = 0;
    private int inputMode = 0;
    /** subtitle 지정 값 */
    private String prefixText = "";
    /**
     * Read through StringUtil.orEmpty and copied into keypadView.subtitleColor.
     */
    private String suffixText = null;
    /**
     * Copied into keypadView.subtitleTextSize only when nonzero, so 0 leaves the layout's own
     * default in place.
     */
    private int colorIndex = 0;
    /** 다른 Activity로부터 넘어온 Intent */
    private Intent launchIntent = null;
    /** PackageName*/
    private String packageName = "";
    /**
     * Sets isFlagB on the keypad view, but only when isSecureMode is false.
     */
    private boolean useAltKeypad = false;
    /**
     * Read with a default of true. Both orientation handlers use it to choose between the
     * compact-grid branch and the branch that hides views and posts a runnable.
     */
    private boolean portraitLayout = true;
    /**
     * When true, segmentLength becomes 13 and the display text is split into a six-character main
     * field plus a second field.
     */
    private boolean splitInput = false;
    public RendererBase inputController = null;
    private boolean secureKeypad = false;
    private boolean shuffleKeys = false;
    /**
     * When true, onCreate calls reportDeviceStatus, and initKeypadView shows an icon wired to
     * NumClickListener.
     */
    private boolean showIconButton = false;
    /**
     * Defaults to true. Together with a matching size label it puts the grid into mode 7, both in
     * onCreate and on every configuration change.
     */
    private boolean autoLayoutSwitch = true;
    private boolean isDeleting = false;
    /**
     * When true, onCreate creates an ActivityHelper and calls authenticate(true) on it while the
     * other extras are still being read.
     */
    private boolean useNativeKeypad = false;
    private String fieldLabel = null;
    private String languageCode = null;
    private boolean allowCopy = false;
    /**
     * Stays 1 unless the Intent supplies a numeric string. onNFilterClick branches on 0, 1, 2, 4
     * and 5 to decide which characters are shown and which become bullets.
     */
    private int maskMode = 1;
    private int bufferSize = 0;
    private int maxDigits = 0;
    /**
     * Defaults to 3 both here and as the Intent fallback, and is copied into
     * keypadView.inputGravity.
     */
    private int keypadStyle = 3;
    private String sessionKey = "";
    /**
     * Used when splitPattern is empty: it becomes the keypad view's edit-text id prefix, with
     * segmentLength fields.
     */
    private String rawSplitSpec = "";
    /**
     * When not empty it takes precedence over rawSplitSpec. It is split into a base id followed by
     * integer indices for the per-digit fields.
     */
    private String splitPattern = "";
    /**
     * Number of per-digit slots that splitDigits produces and the length sent to ConfigBuilder. It
     * is 13 for split input or mask mode 5, otherwise the parsed Intent string, otherwise 64.
     */
    private int segmentLength = 0;
    /**
     * Copied into keypadView.isSecureInput. In split mode it also makes onNFilterClick focus the
     * active field and set it non-clickable.
     */
    private boolean requestFocusOnStart = false;
    private boolean hideInput = false;
    private boolean fullscreenMode = false;
    private Bitmap backgroundImage = null;
    private String localeTag = null;
    private boolean hasLocaleExtra = false;
    private boolean skipAnimation = false;
    private String hint = null;
    private String helperText = null;
    private String errorText = null;
    private int cursorPosition = 0;
    private int delayMillis = 0;
    private String keyMode = null;
    private int fontColor = 0;
    private String checksumData = null;
    private boolean isEditable = false;
    private String fontAssetPath = "";
    private int textSize = 0;
    private int paddingSize = 0;
    private int keyLayout = 0;
    /**
     * The field starts at 1, but onCreate overwrites it with a fallback of 16. Values above 0 are
     * copied into keypadView.layoutGravity.
     */
    private int maxInputAttempts = 1;
    /**
     * When false, screens whose grid width plus height exceed 2080 get a doubled grid in onCreate
     * and in both orientation handlers.
     */
    private boolean checkBaseline = true;
    private boolean vibrateOnKey = true;
    private float touchSensitivity = 0;
    private boolean useExtendedSetup = false;
    private int layoutId = 0;
    private int extraCount = 0;
    private HashMap<Integer, String> extraMap = null;
    private String secondaryKey = null;
    /**
     * onCreate replaces both two-element arrays with whatever getStringArrayExtra returns and
     * passes them to the builder.
     */
    private String[] initialDigits = new String[2];
    private String[] maskedDigits = new String[2];
    private boolean isSecureInput = false;
    private boolean forceRefresh = false;
    private String encryptedSeed = null;
    /**
     * Carries messages 100 and 200, which onNFilterClick schedules 2000 ms after a key. They are
     * removed before each new result, on configuration change, in finish and in onDestroy.
     */
    public Handler handler = new NumHandler(this);
    /**
     * Registered at the start of onCreate and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    private BroadcastReceiver keyReceiver = new KeyReceiver(this);
    /**
     * Built lazily by initKeypadView on the first configuration pass, and set back to null in
     * finish and onDestroy.
     */
    private SecureInputLayout keypadView = null;

    /**
     * The Base64 value taken from each NFilterTO and passed to nSaferDecryptWithBase64. When it is
     * null, only bullets are shown.
     */
    public String plainData = null;
    public String encData = "";
    public String dummyData = null;

    /**
     * Number of characters entered so far. It drives the bullet counts, the cursor position,
     * message scheduling and the loop bound in decodeReversed.
     */
    public int plainLength = 0;
    private byte[] fieldNameBytes = null;

    private String plainNormalData = null;
    private String aesEncData = null;

    /**
     * Set only in the landscape-style branches of the two orientation handlers, just before a
     * runnable is posted to it. getViewOf returns it.
     */
    private View anchorView = null;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // FLAG_SECURE is applied from API 11 upward, which keeps the window out of screenshots and
        // non-secure displays.
        if (currentApiVersion > 10) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Registration happens before any early return in onCreate, so the unconditional
        // unregister in onDestroy always has a matching registration.
        registerKeyReceiver();
        launchIntent = getIntent();
        localeTag = launchIntent.getStringExtra(KeyManager.xorDecodeKey(""));

        hasLocaleExtra = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), false);
        // The locale is set before requestWindowFeature and setContentView, so layout resources
        // are resolved in the requested language.
        if (hasLocaleExtra) {
            setLocale(localeTag);
        }
        // Android requires requestWindowFeature to run before setContentView; in the other order
        // it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""));

        try {
            // The package name is used for every getIdentifier lookup below. If the lookup fails,
            // it keeps its initial empty value.
            packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            if (packageName.equals("") && packageName.equals(null)) {
                NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""));
            }
        } catch (PackageManager.NameNotFoundException e) {
            NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + e);
        }

        // The content layout is resolved by name at run time. A result of 0 means no such resource
        // exists, and onCreate then stops before any configuration object is built.
        int contentLayoutId = getResources().getIdentifier(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), packageName);
        if (contentLayoutId == 0) {
            NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""));
            return;
        }
        NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + contentLayoutId);
        setContentView(contentLayoutId);
        NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""));

        byte[] userDataBytes = launchIntent.getByteArrayExtra(KeyManager.xorDecodeKey(""));
        String userDataRaw = launchIntent.getStringExtra(ViewUtils.decodeString(""));
        String userDataString = StringUtil.orEmpty(userDataRaw);

        // These two flags are read with a default of true and are passed only to the log calls in
        // this method.
        boolean loadLevelBools = launchIntent.getBooleanExtra(KeyManager.xorDecodeKey(""), true);
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + loadLevelBools);

        boolean useExtendedSecurity = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), true);
        NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + useExtendedSecurity);

        autoLayoutSwitch = launchIntent.getBooleanExtra(KeyManager.xorDecodeKey(""), true);
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + autoLayoutSwitch);

        boolean convertexDataBool = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), false);

        secureKeypad = launchIntent.getBooleanExtra(KeyManager.xorDecodeKey(""), false);
        useExtendedSetup = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), false);
        layoutId = launchIntent.getIntExtra(KeyManager.xorDecodeKey(""), 0);
        extraCount = launchIntent.getIntExtra(ViewUtils.decodeString(""), 0);

        splitInput = launchIntent.getBooleanExtra(KeyManager.xorDecodeKey(""), false);
        // Read as a string and passed to the builder later as its bytes, encoded in the platform
        // default charset.
        String useShuffle = launchIntent.getStringExtra(ViewUtils.decodeString(""));
        shuffleKeys = launchIntent.getBooleanExtra(KeyManager.xorDecodeKey(""), false);
        allowCopy = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), false);
        NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + allowCopy);

        titleText = StringUtil.orEmpty(launchIntent.getStringExtra(KeyManager.xorDecodeKey("")));
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + titleText);

        initialText = StringUtil.orEmpty(launchIntent.getStringExtra(ViewUtils.decodeString("")));

        hintText = StringUtil.orEmpty(launchIntent.getStringExtra(KeyManager.xorDecodeKey("")));
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + hintText);

        maxLength = launchIntent.getIntExtra(ViewUtils.decodeString(""), 0);
        inputMode = launchIntent.getIntExtra(KeyManager.xorDecodeKey(""), 0);

        prefixText = StringUtil.orEmpty(launchIntent.getStringExtra(ViewUtils.decodeString("")));
        suffixText = StringUtil.orEmpty(launchIntent.getStringExtra(KeyManager.xorDecodeKey("")));
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + suffixText);

        colorIndex = launchIntent.getIntExtra(ViewUtils.decodeString(""), 0);

        useNativeKeypad = launchIntent.getBooleanExtra(KeyManager.xorDecodeKey(""), false);
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + useNativeKeypad);
        if (useNativeKeypad) {
            ActivityHelper activityHelper = new ActivityHelper(this);
            activityHelper.authenticate(true);
        }

        requestFocusOnStart = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), false);
        isSecureMode = launchIntent.getBooleanExtra(KeyManager.xorDecodeKey(""), false);
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + isSecureMode);
        useAltKeypad = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), false);
        NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + useAltKeypad);
        portraitLayout = launchIntent.getBooleanExtra(KeyManager.xorDecodeKey(""), true);
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + portraitLayout);
        boolean logLevelFlag = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), false);

        showIconButton = launchIntent.getBooleanExtra(KeyManager.xorDecodeKey(""), false);
        // The extra read just above becomes the force argument, which decides what
        // reportDeviceStatus does when the stored flag can't be loaded.
        if (showIconButton) {
            reportDeviceStatus(logLevelFlag);
        }

        String maskModeString = StringUtil.orEmpty(launchIntent.getStringExtra(ViewUtils.decodeString("")));
        NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + maskModeString);
        // An empty or missing extra keeps the default mask mode of 1. Any other value must be a
        // decimal integer, or parseInt throws NumberFormatException.
        if (!maskModeString.equals("")) {
            maskMode = Integer.parseInt(maskModeString);
        }

        segmentLength = 0;
        // Example: with splitInput false and maskMode 1, an extra of "6" gives 6, and a missing
        // extra gives 64. Mask mode 5 gives 13 whatever the extra says.
        if (splitInput || maskMode == 5) {
            segmentLength = 13;
        } else {
            String maxLengthString = StringUtil.orEmpty(launchIntent.getStringExtra(KeyManager.xorDecodeKey("")));
            if (!maxLengthString.equals("")) {
                segmentLength = Integer.parseInt(maxLengthString);
                NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + segmentLength);
            } else {
                segmentLength = 64;
                NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + segmentLength);
            }
        }

        fieldLabel = StringUtil.orEmpty(launchIntent.getStringExtra(ViewUtils.decodeString("")));
        NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + fieldLabel);

        languageCode = StringUtil.orEmpty(launchIntent.getStringExtra(KeyManager.xorDecodeKey("")));
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + languageCode);

        bufferSize = launchIntent.getIntExtra(ViewUtils.decodeString(""), 0);

        maxDigits = launchIntent.getIntExtra(KeyManager.xorDecodeKey(""), 0);
        keypadStyle = launchIntent.getIntExtra(ViewUtils.decodeString(""), 3);
        hideInput = launchIntent.getBooleanExtra(KeyManager.xorDecodeKey(""), false);
        fullscreenMode = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), false);
        backgroundImage = launchIntent.getParcelableExtra(KeyManager.xorDecodeKey(""));

        skipAnimation = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), false);
        NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + skipAnimation);

        sessionKey = StringUtil.orEmpty(launchIntent.getStringExtra(KeyManager.xorDecodeKey("")));
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + sessionKey);

        rawSplitSpec = StringUtil.orEmpty(launchIntent.getStringExtra(ViewUtils.decodeString("")));
        splitPattern = StringUtil.orEmpty(launchIntent.getStringExtra(KeyManager.xorDecodeKey("")));
        isSecureInput = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), false);

        hint = launchIntent.getStringExtra(KeyManager.xorDecodeKey(""));
        helperText = launchIntent.getStringExtra(ViewUtils.decodeString(""));
        errorText = launchIntent.getStringExtra(KeyManager.xorDecodeKey(""));
        cursorPosition = launchIntent.getIntExtra(ViewUtils.decodeString(""), 0);
        delayMillis = launchIntent.getIntExtra(KeyManager.xorDecodeKey(""), 0);
        keyMode = launchIntent.getStringExtra(ViewUtils.decodeString(""));
        fontColor = launchIntent.getIntExtra(KeyManager.xorDecodeKey(""), 0);
        checksumData = launchIntent.getStringExtra(ViewUtils.decodeString(""));
        touchSensitivity = launchIntent.getFloatExtra(KeyManager.xorDecodeKey(""), 0);

        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + hint);
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + helperText);
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + errorText);
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + keyMode);
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + checksumData);

        isEditable = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), false);
        fontAssetPath = launchIntent.getStringExtra(KeyManager.xorDecodeKey(""));
        textSize = launchIntent.getIntExtra(ViewUtils.decodeString(""), 0);
        paddingSize = launchIntent.getIntExtra(KeyManager.xorDecodeKey(""), 0);
        keyLayout = launchIntent.getIntExtra(ViewUtils.decodeString(""), 0);
        maxInputAttempts = launchIntent.getIntExtra(KeyManager.xorDecodeKey(""), 16);
        checkBaseline = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), true);
        vibrateOnKey = launchIntent.getBooleanExtra(KeyManager.xorDecodeKey(""), true);
        extraMap = (HashMap<Integer, String>) launchIntent.getSerializableExtra(ViewUtils.decodeString(""));
        secondaryKey = launchIntent.getStringExtra(KeyManager.xorDecodeKey(""));
        initialDigits = launchIntent.getStringArrayExtra(ViewUtils.decodeString(""));
        maskedDigits = launchIntent.getStringArrayExtra(KeyManager.xorDecodeKey(""));
        forceRefresh = launchIntent.getBooleanExtra(ViewUtils.decodeString(""), false);
        encryptedSeed = StringUtil.orEmpty(launchIntent.getStringExtra(KeyManager.xorDecodeKey("")));

        // Collects keypad options for ShuffledKeypad; the builder must be fully populated before
        // the controller is constructed below.
        ConfigBuilder configBuilder = new ConfigBuilder();
        // Exceptions while setting user data are ignored, so a failure to read either extra leaves
        // that builder value unset and onCreate carries on.
        try {
            if (userDataBytes.length != 0 && userDataBytes != null) {
                configBuilder.setUserDataBytes(userDataBytes);
            }
        } catch (Exception ex) {
        }
        try {
            if (!userDataString.equals("") || userDataString != null) {
                configBuilder.setUserDataString(userDataString);
            }
        } catch (Exception ex) {
        }
        if (useShuffle != null) {
            configBuilder.setShuffleData(useShuffle.getBytes());
        }

        configBuilder.setConvertData(convertexDataBool);
        // Split input forces 13 a second time; in every other case the length computed above is
        // passed on.
        if (splitInput) {
            configBuilder.setSegmentLength(13);
        } else {
            configBuilder.setSegmentLength(segmentLength);
        }
        configBuilder.setSplitInput(splitInput);
        configBuilder.setKeypadType(ViewUtils.decodeString(""));
        configBuilder.setMaskMode(maskMode);
        configBuilder.setSkipAnimation(skipAnimation);

        // The three size specs are applied in order: the first is set, and the next two are
        // appended.
        configBuilder.setFirstSizeSpec(hint);
        configBuilder.addSizeSpec(helperText);
        configBuilder.addSizeSpec(errorText);
        configBuilder.setChecksumData(checksumData);
        configBuilder.setTouchSensitivity(touchSensitivity);
        configBuilder.setEditable(isEditable);
        configBuilder.setSecureKeypad(secureKeypad);
        configBuilder.setVibrateOnKey(vibrateOnKey);
        // A zero or null value counts as not supplied here, so the builder keeps its own default
        // for that option.
        if (cursorPosition != 0) {
            configBuilder.setCursorPosition(cursorPosition);
        }
        if (delayMillis != 0) {
            configBuilder.setDelayMillis(delayMillis);
        }
        if (keyMode != null) {
            configBuilder.setKeyMode(keyMode);
        }
        if (fontColor != 0) {
            configBuilder.setFontColor(fontColor);
        }

        configBuilder.setExtraMap(extraMap);
        configBuilder.setSecondaryKey(secondaryKey);
        configBuilder.setInitialDigits(initialDigits);
        configBuilder.setMaskedDigits(maskedDigits);

        configBuilder.setSecureInput(isSecureInput);
        configBuilder.setForceRefresh(forceRefresh);
        configBuilder.setEncryptedSeed(encryptedSeed);

        // Extended setup uses the layout id and extra count; otherwise a nonzero textSize selects
        // the sized constructor.
        if (useExtendedSetup) {
            nfilterConfig = new ScreenGrid(this, useExtendedSetup, layoutId, extraCount);
        } else {
            if (textSize == 0) {
                nfilterConfig = new ScreenGrid(this);
            } else {
                nfilterConfig = new ScreenGrid(this, textSize);
            }
        }

        int keypadMode = NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);
        int gridMetricSum = nfilterConfig.getWidth() + nfilterConfig.getHeight();
        // When getReleaseVersion returns 3, 4 or 5 and the size label matches either of two
        // labels, the grid starts at 3x4. It becomes 6x8 when checkBaseline is false and width
        // plus height is large; for example 1200 + 1920 = 3120 is above 2080.
        if ((keypadMode == 3 || keypadMode == 4 || keypadMode == 5) && (nfilterConfig.getSizeLabel().equals(KeyManager.xorDecodeKey("")) || nfilterConfig.getSizeLabel().equals(ViewUtils.decodeString("")))) {
            nfilterConfig.setGrid(3, 4);
            if (!checkBaseline) {
                if (gridMetricSum > 2080) {
                    nfilterConfig.setGrid(6, 8);
                }
            }
        } else if (autoLayoutSwitch && nfilterConfig.getSizeLabel().equals(KeyManager.xorDecodeKey(""))) {
            nfilterConfig.setMode(7);
            nfilterConfig.setGrid(3, 4);
        } else {
            nfilterConfig.setGrid(3, 4);
        }

        // The controller is built from the finished builder. If isSupported rejects the grid,
        // onCreate returns before listeners are registered and before the first layout pass.
        inputController = new ShuffledKeypad(this, packageName, configBuilder);
        if (!inputController.isSupported(nfilterConfig)) {
            return;
        }
        inputController.registerListener();

        // The main container is brought to the front with a transparent, non-clickable background,
        // and one of its child views is hidden.
        View mainLayout = findViewById(getResources().getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName));
        mainLayout.bringToFront();
        mainLayout.setVisibility(View.VISIBLE);
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        mainLayout.setClickable(false);
        mainLayout.findViewById(getResources().getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName)).setVisibility(View.GONE);
        // Calling onConfigurationChanged here runs the same path that later rotations use: it
        // builds the keypad view and applies the layout for the current orientation.
        onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Values read from the Intent are copied into the keypad view only on the first call, because
     * later calls return at once while the view exists. The targets are public fields of
     * SecureInputLayout; follow the assignments, since the source and target names don't
     * correspond. initViews must run after all of them are set.
     */
    private void initKeypadView() {
        if (keypadView != null) {
            return;
        }
        keypadView = new SecureInputLayout(this, packageName);

        keypadView.hintText = titleText;
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + maxLength + ViewUtils.decodeString("") + maxDigits + KeyManager.xorDecodeKey("") + keypadStyle);
        keypadView.titleTextSize = maxLength;
        keypadView.titleTextSizeUnit = inputMode;
        keypadView.subtitleText = prefixText;
        keypadView.subtitleColor = suffixText;
        if (colorIndex != 0) {
            keypadView.subtitleTextSize = colorIndex;
        }

        keypadView.inputTextSize = bufferSize;
        keypadView.fixedHeight = maxDigits;
        keypadView.inputGravity = keypadStyle;
        keypadView.isRightAligned = hideInput;
        keypadView.hasBitmap = fullscreenMode;
        keypadView.bitmap = backgroundImage;

        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + rawSplitSpec);
        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + splitPattern);

        if (splitPattern != null && !splitPattern.equals("")) {
            // Example: if the split yields three parts, the first becomes the base id and the
            // other two are parsed into a two-element index array. Every part after the first must
            // be an integer, or parseInt throws.
            String idParts[] = splitPattern.split(ViewUtils.decodeString(""));
            keypadView.editTextIdBase = idParts[0];
            keypadView.editTextIdCount = segmentLength;

            int indices[] = new int[idParts.length - 1];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = Integer.parseInt(idParts[i + 1]);
            }

            keypadView.editTextIndices = indices;
        } else if (rawSplitSpec != null && !rawSplitSpec.equals("")) {
            keypadView.editTextIdPrefix = rawSplitSpec;
            keypadView.editTextCount = segmentLength;
        }

        keypadView.isKeypadHidden = shuffleKeys;
        keypadView.hasImageLayout = allowCopy;
        keypadView.isDualMode = splitInput;

        if (fieldLabel != null) {
            keypadView.backgroundColor = fieldLabel;
        }

        if (hintText != null) {
            keypadView.titleColor = hintText;
        }

        // languageCode went through orEmpty in onCreate, so an empty string means no language
        // override.
        if (!languageCode.equals("")) {
            keypadView.languageCode = languageCode;
        }

        // Handle additional configuration fields if present
        if (hint != null) {
            keypadView.sizeSpecFirst = hint;
        }
        if (helperText != null) {
            keypadView.sizeSpecSecond = helperText;
        }
        if (errorText != null) {
            keypadView.sizeSpecImage = errorText;
        }
        // Only positive values override the layout's defaults. maxInputAttempts falls back to 16,
        // so it is applied unless the caller passes 0 or less.
        if (textSize > 0) {
            keypadView.buttonWidth = textSize;
        }
        if (paddingSize > 0) {
            keypadView.buttonGravity = paddingSize;
        }
        if (keyLayout > 0) {
            keypadView.buttonRightMargin = keyLayout;
        }
        if (maxInputAttempts > 0) {
            keypadView.layoutGravity = maxInputAttempts;
        }
        keypadView.isSecureInput = requestFocusOnStart;

        // Builds the child views from the fields above; titleView and the two buttons used below
        // are only usable after this call.
        keypadView.initViews();
        // fontAssetPath was read without orEmpty, so it is checked for null here. A name equal,
        // ignoring case, to the decoded constant selects the default typeface; any other name is
        // loaded from the app's assets.
        if (fontAssetPath != null && !fontAssetPath.equals("")) {
            if (KeyManager.xorDecodeKey("").equalsIgnoreCase(fontAssetPath)) {
                keypadView.titleView.setTypeface(Typeface.DEFAULT);
            } else {
                Typeface font;
                font = Typeface.createFromAsset(getAssets(), fontAssetPath);
                keypadView.titleView.setTypeface(font);
            }
        }
        keypadView.titleView.setText(initialText);
        // The first button is wired to ResultClickListener and the second to CancelClickListener,
        // each holding this activity.
        keypadView.firstButton.setOnClickListener(new ResultClickListener(this));
        keypadView.secondButton.setOnClickListener(new CancelClickListener(this));

        if (showIconButton) {
            // Both resource ids are resolved up front and handed to NumClickListener together with
            // the now-visible icon view.
            int iconId = getResources().getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName);
            int imgId = getResources().getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName);
            ImageView iconView = (ImageView) findViewById(getResources().getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName));
            iconView.setVisibility(View.VISIBLE);
            iconView.setOnClickListener(new NumClickListener(this, iconId, imgId));
        }
        // isSecureMode wins over useAltKeypad. When neither is set, both flags keep whatever
        // SecureInputLayout gives them.
        if (isSecureMode) {
            keypadView.isFlagA = true;
            keypadView.isFlagB = false;

        } else if (useAltKeypad) {
            keypadView.isFlagA = false;
            keypadView.isFlagB = true;
        }

    }

    /**
     * KeyReceiver 등록
     */
    private void registerKeyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ViewUtils.decodeString(""));
        // From API 33 the flag form is used; RECEIVER_NOT_EXPORTED stops broadcasts from other
        // apps reaching this receiver.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(keyReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(keyReceiver, intentFilter);
    }

    /**
     * KeyReceiver 해지
     */
    private void unregisterKeyReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
        // so this relies on the registration made in onCreate.
        unregisterReceiver(keyReceiver);
    }

    /**
     * Runs for landscape orientation. In the matching-device branch, portraitLayout picks either a
     * 3x4 grid (6x12 on large screens) applied through keypadView.applyPortraitLayout, or a 3x8
     * grid (6x16) that hides two views and defers work to TitleLayoutRunnable. Other devices reset
     * the keypad orientation.
     */
    private void applyLandscapeLayout() {
        int keypadMode = NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);
        int gridMetricSum = nfilterConfig.getWidth() + nfilterConfig.getHeight();

        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + keypadMode);
        if ((keypadMode == 3 || keypadMode == 4 || keypadMode == 5) && (nfilterConfig.getSizeLabel().equals(ViewUtils.decodeString("")) || nfilterConfig.getSizeLabel().equals(KeyManager.xorDecodeKey("")))) {
            if (portraitLayout) {
                nfilterConfig.setGrid(3, 4);
                if (!checkBaseline) {
                    if (gridMetricSum > 2080) {
                        nfilterConfig.setGrid(6, 12);
                    }
                }
                keypadView.applyPortraitLayout(nfilterConfig.getGridUnit());
            } else {
                nfilterConfig.setGrid(3, 8);
                if (!checkBaseline) {
                    if (gridMetricSum > 2080) {
                        nfilterConfig.setGrid(6, 16);
                    }
                }
                anchorView = findViewById(getResources().getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName));
                findViewById(getResources().getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName)).setVisibility(View.INVISIBLE);
                findViewById(getResources().getIdentifier(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""), packageName)).setVisibility(View.INVISIBLE);
                // Posting to the anchor view runs TitleLayoutRunnable on the UI thread after the
                // current work, so it sees the visibility changes made just above.
                anchorView.post(new TitleLayoutRunnable(this));
            }
        } else if (nfilterConfig.getSizeLabel().equals(ViewUtils.decodeString(""))) {
            keypadView.resetOrientation();
            keypadView.applyCompactLayout();
        } else {
            keypadView.resetOrientation();
        }

        // Gives the controller the updated grid. The boolean result is ignored here, unlike in
        // onCreate, where false stops setup.
        inputController.isSupported(nfilterConfig);
    }

    /**
     * Runs for portrait orientation and mirrors the landscape handler. The compact branch uses 3x6
     * (6x12 on large screens) through keypadView.applyLandscapeLayout, and the other branch uses
     * 3x8 (6x16) with PositionUpdateTask.
     */
    private void applyPortraitLayout() {
        int keypadMode = NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);
        int gridMetricSum = nfilterConfig.getWidth() + nfilterConfig.getHeight();

        NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + keypadMode);
        if ((keypadMode == 3 || keypadMode == 4 || keypadMode == 5) && (nfilterConfig.getSizeLabel().equals(KeyManager.xorDecodeKey("")) || nfilterConfig.getSizeLabel().equals(ViewUtils.decodeString("")))) {
            if (portraitLayout) {
                nfilterConfig.setGrid(3, 6);
                if (!checkBaseline) {
                    if (gridMetricSum > 2080) {
                        nfilterConfig.setGrid(6, 12);
                    }
                }
                keypadView.applyLandscapeLayout(nfilterConfig.getGridUnit());
            } else {
                nfilterConfig.setGrid(3, 8);
                if (!checkBaseline) {
                    if (gridMetricSum > 2080) {
                        nfilterConfig.setGrid(6, 16);
                    }
                }
                anchorView = findViewById(getResources().getIdentifier(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), packageName));
                findViewById(getResources().getIdentifier(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), packageName)).setVisibility(View.INVISIBLE);
                findViewById(getResources().getIdentifier(KeyManager.xorDecodeKey(""), ViewUtils.decodeString(""), packageName)).setVisibility(View.INVISIBLE);
                anchorView.post(new PositionUpdateTask(this));
            }
        } else if (nfilterConfig.getSizeLabel().equals(KeyManager.xorDecodeKey("")) && nfilterConfig.getDensityDpi() == 160) {
            keypadView.applyHorizontalLayout(nfilterConfig.getGridUnit());
        } else {
            keypadView.applyWideLayout(nfilterConfig.getGridUnit());
        }

        // This check runs after the branch above, so for this size label applyHorizontalLayout is
        // applied on top of whatever layout that branch chose.
        if (nfilterConfig.getSizeLabel().equals(ViewUtils.decodeString(""))) {
            keypadView.applyHorizontalLayout(nfilterConfig.getGridUnit());
        }

        inputController.isSupported(nfilterConfig);
    }

    /**
     * Removes pending delayed messages, makes sure the keypad view exists, resets the grid mode to
     * 7 or 0, reconfigures the grid, and then applies the layout for the new orientation. Square
     * or undefined orientations get no layout call.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiuration) {
        int screenOrientation = newConfiuration.orientation;
        NFilterLOG.i(KeyManager.xorDecodeKey(""), ViewUtils.decodeString("") + screenOrientation);

        if (handler != null) {
            // Messages 100 and 200 were scheduled against the old layout, so they are dropped
            // before the views are rearranged.
            handler.removeMessages(100);
            handler.removeMessages(200);
        }
        initKeypadView();

        if (autoLayoutSwitch && nfilterConfig.getSizeLabel().equals(KeyManager.xorDecodeKey(""))) {
            nfilterConfig.setMode(7);
        } else {
            nfilterConfig.setMode(0);
        }

        if (useExtendedSetup) {
            // Extended setup configures the grid for the specific orientation; otherwise the grid
            // is reset with a fixed decoded argument.
            nfilterConfig.configure("", screenOrientation);
        } else {
            nfilterConfig.reset(ViewUtils.decodeString(""));
        }

        switch (screenOrientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            applyLandscapeLayout();
            break;
        case Configuration.ORIENTATION_PORTRAIT:
            applyPortraitLayout();
            break;
        }

        super.onConfigurationChanged(newConfiuration);
    }

    /**
     * Stores the fields of each keypad result, decrypts plainData, builds displayText according to
     * maskMode, writes it into the right edit texts, schedules masking messages, and zeroes the
     * decrypted bytes at the end.
     */
    @Override
    public void onNFilterClick(NFilterTO nfilterVO) {
        plainLength = nfilterVO.getPlainLength();
        plainData = nfilterVO.getPlainData();
        plainNormalData = nfilterVO.getPlainNormalData();
        isDeleting = nfilterVO.isDeleting();
        fieldNameBytes = nfilterVO.getFieldName();
        aesEncData = nfilterVO.getAESEncData();
        byte[] decodedBytes = null;

        // Text shown in the input field, masked according to maskMode
        String displayText = "";
        if (plainData != null) {
            // A new key press replaces any pending 2-second message from the previous press.
            handler.removeMessages(100);
            handler.removeMessages(200);
            decodedBytes = NFilterUtils.getInstance().nSaferDecryptWithBase64(plainData);
            // Mask mode 2 or any deletion enters this branch. Modes 4 and 5 while deleting keep
            // the first six characters visible; for example 9 digits in mode 4 give six digits and
            // three bullets. Mode 5 also puts a decoded separator after the sixth character.
            if (maskMode == 2 || isDeleting) {
                if ((maskMode == 4 && isDeleting) || (maskMode == 5 && isDeleting)) {
                    if (plainLength < 7) {
                        displayText = new String(decodedBytes);
                    } else {
                        int v = 0;
                        displayText = new String(decodedBytes, v, 6);
                        if (maskMode == 5) {
                            displayText = new StringBuilder().insert(0, displayText).append(KeyManager.xorDecodeKey("")).toString();
                        }
                        // The loop adds a bullet only for indices above 5, which gives plainLength
                        // minus 6 bullets. insert(0, displayText).append(x) simply evaluates to
                        // displayText followed by x.
                        for (int x = 0; x < plainLength; x++) {
                            if (x > 5) {
                                displayText = new StringBuilder().insert(0, displayText).append(Character.toString('\u2022')).toString();
                            }
                        }
                    }
                } else {
                    // Every other case in this branch shows one bullet per entered character.
                    for (int i = 0; i < plainLength; i++) {
                        displayText = new StringBuilder().insert(0, displayText).append(Character.toString('\u2022')).toString();
                    }
                }
            } else if (maskMode == 0) {
                displayText = new String(decodedBytes);
            } else if (maskMode == 4) {
                if (plainLength <= 7) {
                    displayText = new String(decodedBytes);
                } else {
                    int v = 0;
                    displayText = new String(decodedBytes, v, 6);
                    for (int x = 0; x < plainLength; x++) {
                        if (x > 5) {
                            // For the last index, val becomes plainLength minus 1 and is used as a
                            // byte offset into decodedBytes; this matches the character position
                            // only for single-byte text such as digits.
                            int val = x != plainLength - 1 ? '\u2022' : plainLength - 1;
                            displayText = new StringBuilder().insert(0, displayText).append(x != plainLength - 1 ? Character.toString((char) val) : new String(decodedBytes, val, 1)).toString();
                        }
                    }
                }
            } else if (maskMode == 5) {
                if (plainLength < 7) {
                    displayText = new String(decodedBytes);
                } else {
                    int v = 0;
                    displayText = new String(decodedBytes, v, 6);
                    displayText = new StringBuilder().insert(0, displayText).append(ViewUtils.decodeString("")).toString();
                    for (int x = 0; x < plainLength; x++) {
                        if (x > 5) {
                            int val = x != plainLength - 1 ? '\u2022' : plainLength - 1;
                            displayText = new StringBuilder().insert(0, displayText).append(x != plainLength - 1 ? Character.toString((char) val) : new String(decodedBytes, val, 1)).toString();
                        }
                    }
                }
            } else if (plainLength == 1) {
                displayText = new StringBuilder().insert(0, displayText).append(new String(decodedBytes)).toString();
            } else if (maskMode == 0) {
                int v = plainLength - 1;
                displayText = new StringBuilder().insert(0, displayText).append(new String(decodedBytes, v, 1)).toString();
            } else if (maskMode == 1) {
                for (int i = 0; i < plainLength; i++) {
                    int val = i != plainLength - 1 ? '\u2022' : plainLength - 1;
                    displayText = new StringBuilder().insert(0, displayText).append(i != plainLength - 1 ? Character.toString((char) val) : new String(decodedBytes, val, 1)).toString();
                }
            }
        } else {
            // With no plain data there is nothing to decrypt, so every character is shown as a
            // bullet and nothing needs zeroing later.
            for (int i = 0; i < plainLength; i++) {
                displayText = new StringBuilder().insert(0, displayText).append(Character.toString('\u2022')).toString();
            }
            decodedBytes = null;
        }

        // encData and dummyData are public and are overwritten on each result, so readers see the
        // state after the latest key.
        encData = nfilterVO.getEncData();
        dummyData = nfilterVO.getDummyData();
        if (splitPattern != null && !splitPattern.equals("")) {
            // One character per slot, up to segmentLength slots. editTexts must hold at least as
            // many entries as splitDigits returns.
            String parts[] = splitDigits(displayText, "", segmentLength);
            if (parts != null) {
                for (int i = 0; i < parts.length; i++) {
                    keypadView.editTexts[i].setText(parts[i]);
                }
            }
        } else if (rawSplitSpec != null && !rawSplitSpec.equals("")) {
            String parts[] = splitDigits(displayText, "", segmentLength);
            if (parts != null) {
                for (int i = 0; i < parts.length; i++) {
                    // Unlike the splitPattern branch, this one skips missing edit texts.
                    if (keypadView.editTexts[i] != null) {
                        keypadView.editTexts[i].setText(parts[i]);
                    }
                }
            }
        } else if (splitInput) {
            // Splits the display text after six characters into the main and second fields.
            String splitParts[] = splitDigits(displayText, KeyManager.xorDecodeKey(""), 2);
            keypadView.mainEditText.setText(splitParts[0]);
            keypadView.secondEditText.setText(splitParts[1]);

            if (splitParts[1].equals("")) {
                if (requestFocusOnStart) {
                    if (keypadView.mainEditText != null) {
                        keypadView.mainEditText.requestFocus();
                        keypadView.mainEditText.setClickable(false);
                    }
                }
                // Six characters fill the main field, so focus moves to the second field for the
                // next digit.
                if (splitParts[0].length() == 6) {
                    keypadView.secondEditText.requestFocus();
                }
                // Puts the caret at the end of the text that was just set.
                keypadView.mainEditText.setSelection(splitParts[0].length());
            } else {
                if (requestFocusOnStart) {
                    keypadView.secondEditText.requestFocus();
                    keypadView.secondEditText.setClickable(false);
                }
                if (splitParts[1].length() == 0) {
                    keypadView.mainEditText.requestFocus();
                }
                keypadView.secondEditText.setSelection(splitParts[1].length());
            }
            // When masking is active, message 100 follows 2000 ms after any input, and message 200
            // is added once more than 7 characters are entered.
            if (plainLength != 0) {
                if (maskMode != 0) {
                    handler.sendEmptyMessageDelayed(100, 2000);
                }
            }
            if (plainLength > 7) {
                if (maskMode != 0) {
                    handler.sendEmptyMessageDelayed(200, 2000);
                }
            }
        } else {
            keypadView.mainEditText.setText(displayText);
            // In mode 5 the separator adds one character after position 6. With more than 7 digits
            // the caret goes to plainLength + 1; for example 13 digits give 14. Exactly 7 digits
            // fall through to the display-text length.
            if (maskMode == 5 && plainLength < 7) {
                keypadView.mainEditText.setSelection(plainLength);
            } else if (maskMode == 5 && plainLength > 7) {
                int v = plainLength;
                keypadView.mainEditText.setSelection(v + 1);
                handler.sendEmptyMessageDelayed(100, 2000);
            } else {
                keypadView.mainEditText.setSelection(displayText.length());
                // Nothing is scheduled for empty text or for mask mode 0, since neither has
                // anything to mask later.
                if (displayText.length() > 0) {
                    if (maskMode != 0) {
                        handler.sendEmptyMessageDelayed(100, 2000);
                    }
                }
            }
        }
        // Overwrites the decrypted bytes with zeros once the display text has been built from
        // them.
        if (decodedBytes != null) {
            for (int i = 0; i < decodedBytes.length; i++) {
                decodedBytes[i] = 0;
            }
        }
    }

    /**
     * A mode equal to the decoded constant gives two parts split at six characters: 12345678 gives
     * 123456 and 78, and six or fewer characters give the input and an empty string. Any other
     * mode gives segmentLen one-character slots.
     */
    private String[] splitDigits(String input, String mode, int segmentLen) {
        int counter = input.length();

        if (mode.equals(ViewUtils.decodeString(""))) {
            String[] parts = new String[2];
            int maxSegment = 6;
            if (counter <= maxSegment) {
                parts[0] = input;
                parts[1] = "";
            } else {
                parts[0] = input.substring(0, maxSegment);
                parts[1] = input.substring(maxSegment);
            }
            return parts;
        }

        int targetSize = segmentLen;
        String[] result = new String[targetSize];

        for (int i = 0; i < result.length; i++) {
            try {
                // Slots past the end of the input are filled with empty strings by catching the
                // index exception. Example: input 12 with segmentLen 4 gives 1, 2, empty, empty.
                // Characters beyond segmentLen are dropped.
                result[i] = input.substring(i, i + 1);
            } catch (StringIndexOutOfBoundsException e) {
                result[i] = "";
            }
        }
        return result;

    }

    /**
     * Returning true reports every key event as handled.
     */
    @Override
    public boolean onKeyDown(View v, Editable e, int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyUp(View v, Editable e, int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyOther(View v, Editable e, KeyEvent event) {
        return true;
    }

    @Override
    public void clearMetaKeyState(View v, Editable e, int states) {
    }

    /**
     * TYPE_NULL declares that this listener offers no text input type.
     */
    @Override
    public int getInputType() {
        return InputType.TYPE_NULL;
    }

    /**
     * Only the superclass state is saved; the options are read from the launch Intent again
     * whenever onCreate runs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * These static getters return private fields of the given instance for code outside this
     * class; the values are read directly, not copied.
     */
    public static Intent getIntentOf(NFilterNum instance) {
        return instance.launchIntent;
    }

    public static View getViewOf(NFilterNum instance) {
        return instance.anchorView;
    }

    public static SecureInputLayout getKeypadViewOf(NFilterNum instance) {
        return instance.keypadView;
    }

    public static ScreenGrid getConfigOf(NFilterNum instance) {
        return instance.nfilterConfig;
    }

    public static String getPlainNormalDataOf(NFilterNum instance) {
        return instance.plainNormalData;
    }

    public static String getSessionKeyOf(NFilterNum instance) {
        return instance.sessionKey;
    }

    public static String getPackageNameOf(NFilterNum instance) {
        return instance.packageName;
    }

    public static byte[] getFieldNameBytesOf(NFilterNum instance) {
        return instance.fieldNameBytes;
    }

    public static String getAesEncDataOf(NFilterNum instance) {
        return instance.aesEncData;
    }

    public static boolean isSecureKeypadOf(NFilterNum instance) {
        return instance.secureKeypad;
    }

    public static boolean isUseNativeKeypadOf(NFilterNum instance) {
        return instance.useNativeKeypad;
    }

    // Shifts each code point up by its index plus a fixed offset
    public String decodeFromBytes(int length, byte[] data) {
        String retVal = "";
        for (int i = 0; i < length; i++) {
            int codePoint = new String(data, 0, length).codePointAt(i);
            // Each output character is the input code point plus i + 134, and the String is
            // rebuilt from the first length bytes on every pass. Example: a 1 (code point 49) at
            // index 0 becomes 183. Only the first char of toChars is kept.
            retVal += Character.toChars(codePoint + (i + 5 + 129))[0];
        }
        return retVal;
    }

    // Reverses the shift of decodeFromBytes over the first plainLength code points
    public String decodeReversed(byte[] data) {
        // Walks from plainLength minus 1 down to 0, subtracting i + 134, then reverses the result
        // so the characters come back in their original order. Example: 183 at index 0 gives 49, a
        // 1. data must decode to at least plainLength characters.
        String intermediate = "";
        for (int i = plainLength - 1; i >= 0; i--) {
            int codePoint = new String(data).codePointAt(i);
            intermediate += Character.toChars(codePoint - (i + 5 + 129))[0];
        }
        StringBuffer buffer = new StringBuffer(intermediate);
        return new String(buffer.reverse());
    }

    /**
     * Locale.setDefault changes the process-wide default locale, and updateConfiguration applies
     * the locale to this activity's base resources. onCreate calls this before the content view is
     * inflated.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Reads a stored boolean. If that read fails, force decides whether true is saved and the
     * report goes ahead, or the report is skipped. When reporting, a message dialog is shown only
     * if NetworkInfoProvider returns connection parameters.
     */
    public void reportDeviceStatus(boolean force) {
        BooleanFileStore store = null;
        boolean shouldReport = true;
        try {
            store = new BooleanFileStore(this);
            shouldReport = store.loadBoolean();
            NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + shouldReport);
        } catch (Exception e) {
            NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey(""));
            shouldReport = true;
            if (force) {
                store.saveBoolean(true);
                NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + true);
            } else {
                NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + false);
                shouldReport = false;
            }
        }

        NFilterLOG.i(ViewUtils.decodeString(""), KeyManager.xorDecodeKey("") + shouldReport);
        if (shouldReport) {
            NetworkInfoProvider provider = new NetworkInfoProvider();
            Map<String, String> connParams = provider.getConnectionParams(this);
            if (connParams != null) {
                ToggleDialog dialog = new ToggleDialog(this, "");
                dialog.showMessageDialog(connParams);
            }
        }
    }

    /**
     * Puts result code 110 into the launch Intent and returns it as RESULT_CANCELED. setResult has
     * to come before super.onBackPressed, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra(KeyManager.xorDecodeKey(""), 110);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /**
     * Cancels pending masking messages and resets NFilter's static state before finishing.
     * keypadView is cleared, so the next initKeypadView call would build a fresh one.
     */
    @Override
    public void finish() {
        if (handler != null) {
            handler.removeMessages(100);
            handler.removeMessages(200);
        }

        NFilter.resetStaticState();
        keypadView = null;
        super.finish();
    }

    @Override
    public void onResume() {
        // Invalidating the decor view forces the window to redraw on each resume.
        getWindow().getDecorView().invalidate();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Views are recycled through the decor view before the references are cleared. The handler
        // is set to null last, after its messages are removed, so the null checks elsewhere skip
        // it afterwards.
        ViewUtils.recycleView(getWindow().getDecorView());
        nfilterConfig = null;
        keypadView = null;
        inputController = null;
        if (handler != null) {
            handler.removeMessages(100);
            handler.removeMessages(200);
            handler = null;
        }

        // Balances the registerKeyReceiver call made at the start of onCreate.
        unregisterKeyReceiver();
        super.onDestroy();
    }
}
