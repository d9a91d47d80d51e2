/*
 * Runs a full-screen secure character keypad: it reads its settings from the launching intent,
 * builds the layout, keypad renderer and input field, and shows each keypad result as masked text.
 * Setup is a chain of handler message codes, each stage posting the next: onCreate posts 2 (read
 * extras), then 1 (inflate the view), then 4 (configure the renderer), then 3 (build the edit
 * view). Code 5 wires the input views and posts 6, which lays out for the current orientation.
 * onNFilterClick updates the field on every key and schedules code 100, which masks the last shown
 * character two seconds later. Static accessors expose private state to code outside the instance.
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
import android.os.Message;
import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;
import com.melvivio.nfilter.util.SecurityHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements KeyListener only to swallow ordinary key input, so text reaches the field solely
 * through onNFilterClick; MessageHandler supplies the handleMessage that drives the setup chain.
 */
public class NFilterChar extends Activity
  implements NFilterOnClickListener, KeyListener, MessageHandler
{
  /**
   * Screen metrics and key grid; created in setupRenderer and reset on every configuration change,
   * so layout code running before message 4 finds it null.
   */
  private ScreenGrid screenGrid = null;
  private String descriptionText = "";
  private String labelText = "";
  private Intent intent = null;
  private String packageName = "";
  /**
   * Keypad renderer, public so other code can reach it; replaced or reconfigured in setupRenderer.
   */
  public RendererBase renderer = null;
  /**
   * Chooses between laying the edit view out in place and hiding it behind a posted runnable on
   * the version 3 to 5 size-label branch; defaults to true when the extra is absent.
   */
  private boolean compactLayout = true;
  private boolean keepMasked = false;
  private boolean isFixed = false;
  private boolean showLogo = false;
  private boolean requireAuth = false;
  private boolean deleting = false;
  private String backgroundColor = null;
  private String textColor = null;
  private String secondaryColor = null;
  private String title = "";
  private String titleColor = null;
  private int titleTextSize = 0;
  private String iconSpec = null;
  private boolean useImage = false;
  /**
   * Display rule used by onNFilterClick: 0 shows the whole decrypted text, 2 shows only bullets,
   * any other value shows bullets except the last character.
   */
  private int maskMode = 1;
  private int textSize = 0;
  private int textSizeUnit = 0;
  private int editTextSize = 0;
  private int fixedHeight = 0;
  /**
   * Passed to the edit view as its input gravity; readIntentExtras also uses 3 as the fallback
   * when the extra is missing.
   */
  private int inputGravity = 3;
  private String emptyMessage = "";
  private boolean logoMode = false;
  private boolean replaceDisplayText = false;
  private boolean swapMargins = false;
  private boolean hasBitmap = false;
  private Bitmap bitmap = null;
  private String locale = null;
  private boolean useSpecialLayout = false;
  private int specialWidth = 0;
  private int layoutHeight = 0;
  private boolean localeSet = false;
  private boolean hideCaret = false;
  private String widthSpec = null;
  private String heightSpec = null;
  private String sizeSpec = null;
  private int margin = 0;
  private int keyHeight = 0;
  private boolean forceUppercase = false;
  private boolean editable = false;
  private String fontPath = "";
  private int panelWidth = 0;
  private int panelLeftMargin = 0;
  private int panelRightMargin = 0;
  private int panelGravity = 1;
  private boolean enhanced = true; 
  private boolean autoRetry = true;
  private int secureInputMode = 0;
  private boolean disableCopy = false;
  private byte[] encryptedData = null;
  private String hashData = null;
  /**
   * keyMode is handed to the config builder and returned by getResultMode; maxLength only goes to
   * the config builder.
   */
  private int keyMode = 0; private int maxLength = 0;
  private String plainText = null;

  private boolean useKeyboard = true;
  private boolean randomized = false;
  private boolean noCopy = false;
  /**
   * Seed handed to the config builder; readIntentExtras replaces it with the extra or a different
   * default, so this initial value only matters before message 2 runs.
   */
  private long seed = 4634733121445232331L;
  private boolean clearOnFinish = false;

  /**
   * Falls back to 64 both here and when the extra is missing or blank in readIntentExtras.
   */
  private int maxInputLength = 64;

  private HashMap<Integer, String> keyMap = null;
  private String keyPermutation = null;

  /**
   * Two-slot defaults that readIntentExtras overwrites with the intent arrays, which can be null
   * when the extras are absent.
   */
  private String[] keyLabels = new String[2];
  private String[] keyValues = new String[2];

  /**
   * When set, the last character is hidden as well if it matches a specific value compared in
   * onNFilterClick.
   */
  private boolean maskLastChar = false;

  private boolean showDone = true;
  private boolean talkback = false;
  private boolean reuseRenderer = true;
  private String okLabel = null;
  private String cancelLabel = null;
  /**
   * Public, and set to null in onDestroy, so anything posting to it after destruction must check
   * for null.
   */
  public Handler handler = null;
  /**
   * Created with the instance; registered in onCreate and unregistered in onDestroy, and the two
   * calls must stay paired.
   */
  private BroadcastReceiver finishReceiver = new FinishResultReceiver(this);
  private SecureEditView secureEditView = null;
  private String plainData = null;
  private String dummyData = null;
  /**
   * Starts empty so isReturnEncrypted reports false until the first keypad result arrives.
   */
  private String encData = "";

  /**
   * Count of entered characters reported by the keypad; drives the bullet count, the caret
   * position and the loop bounds of decodeReversed.
   */
  private int plainLength = 0;

  private byte[] fieldName = null;
  private String plainNormalData = null;
  private String aesEncData = null;
  /**
   * View hidden during non-compact layouts and revealed later by a runnable posted to it; kept in
   * a field so getPendingView can hand it over.
   */
  private View pendingView = null;

  /**
   * Creates the handler here rather than in onCreate because onCreate posts to it straight away.
   */
  public NFilterChar()
  {
    this.handler = new WeakMessageHandler(this);
  }

  /**
   * Message 1 stage: applies the locale first so resources resolve in the chosen language, looks
   * up the layout by name and sets it as content, then makes the popup container visible,
   * transparent and non-clickable while hiding its inner root. It finishes by posting 4 so the
   * renderer is configured only after the views exist.
   */
  private void initView() {
    if (this.localeSet) {
      setLocale(this.locale);
    }

    // The package name must be known before any getIdentifier lookup below.
    loadPackageName();

    int layoutId = getResourceId(SecurityHelper.decode(""), ResourceType.layout);
    // getIdentifier returns 0 when no resource matches; this case is only logged, so the failure
    // shows up at setContentView.
    if(layoutId == 0)
    	NFilterLOG.i(TextDecoder.decodeString(""), SecurityHelper.decode("")   );
    NFilterLOG.i(TextDecoder.decodeString(""), SecurityHelper.decode("")  + layoutId);
    setContentView(layoutId);
    NFilterLOG.i(TextDecoder.decodeString(""), SecurityHelper.decode("") +  layoutId + TextDecoder.decodeString("")    );

    View popupView = findViewById(
    		getResources().getIdentifier(SecurityHelper.decode(""), 
    		TextDecoder.decodeString(""),
    		this.packageName));
    popupView.setVisibility(View.VISIBLE);
    popupView.setBackgroundColor(Color.TRANSPARENT);
    popupView.setClickable(false);
    View root = popupView.findViewById(
        getResources().getIdentifier(SecurityHelper.decode(""), 
        TextDecoder.decodeString(""),
        this.packageName));
    root.setVisibility(View.GONE);

    this.handler.sendEmptyMessage(4);
  }

  /**
   * Resolves a resource id by name, using the enum constant's name as the resource type and the
   * cached package name; returns 0 when nothing matches.
   */
  private int getResourceId(String name, ResourceType type) {
    return getResources().getIdentifier(name, type.name(), this.packageName);
  }

  /**
   * Builds the edit view at most once; the early return keeps repeated message 3 deliveries from
   * replacing it. Settings are copied across, and the optional ones only when set (non-null,
   * non-zero, positive or non-empty), so the view keeps its own defaults otherwise. requestBind is
   * issued last, after every field is in place.
   */
  private void initSecureEditView() {
    if (this.secureEditView != null) return;

    this.secureEditView = new SecureEditView(this, this.packageName);
    this.secureEditView.description = this.descriptionText;
    NFilterLOG.i(SecurityHelper.decode(""), TextDecoder.decodeString("")  + this.textSize + SecurityHelper.decode("")    +
      this.fixedHeight + TextDecoder.decodeString("")    + this.inputGravity);

    this.secureEditView.textSize = this.textSize;
    this.secureEditView.textSizeUnit = this.textSizeUnit;
    this.secureEditView.editTextSize = this.editTextSize;
    this.secureEditView.fixedHeight = this.fixedHeight;
    this.secureEditView.inputGravity = this.inputGravity;
    this.secureEditView.swapMargins = this.swapMargins;
    this.secureEditView.hasBitmap = this.hasBitmap;
    this.secureEditView.bitmap = this.bitmap;
    this.secureEditView.editable = this.editable;

    this.secureEditView.title = this.title;
    this.secureEditView.titleColor = this.titleColor;

    if (this.titleTextSize != 0) {
      this.secureEditView.titleTextSize = this.titleTextSize;
    }
    this.secureEditView.isFixed = this.isFixed;
    this.secureEditView.useImage = this.useImage;
    if (this.backgroundColor != null) {
      this.secureEditView.backgroundColor = this.backgroundColor;
    }
    if (this.secondaryColor != null) {
      this.secureEditView.secondaryColor = this.secondaryColor;
    }
    if (this.textColor != null) {
      this.secureEditView.textColor = this.textColor;
    }
    // iconSpec is dereferenced directly, so this requires readIntentExtras to have run and filled
    // it.
    if (!this.iconSpec.equals("")) {
      this.secureEditView.iconSpec = this.iconSpec;
    }

    if (this.widthSpec != null) {
      this.secureEditView.widthSpec = this.widthSpec;
    }
    if (this.heightSpec != null) {
      this.secureEditView.heightSpec = this.heightSpec;
    }
    if (this.sizeSpec != null) {
      this.secureEditView.sizeSpec = this.sizeSpec;
    }
    if (this.panelWidth > 0) {
      this.secureEditView.panelWidth = this.panelWidth;
    }
    if (this.panelLeftMargin > 0) {
      this.secureEditView.panelLeftMargin = this.panelLeftMargin;
    }
    if (this.panelRightMargin > 0) {
      this.secureEditView.panelRightMargin = this.panelRightMargin;
    }
    if (this.panelGravity > 0) {
      this.secureEditView.panelGravity = this.panelGravity;
    }
    this.secureEditView.requestBind();
  }

  private void initKeypadView() {
    initSecureEditView();
  }

  /**
   * Listens for a finish broadcast whose action name is resolved at run time.
   */
  private void registerFinishReceiver() {
    IntentFilter filter = new IntentFilter(SecurityHelper.decode(""));
    // the app's own broadcast (NFilter.finish): not exported, as API 33+ wants it said
    if (Build.VERSION.SDK_INT >= 33) registerReceiver(this.finishReceiver, filter, RECEIVER_NOT_EXPORTED);
    else registerReceiver(this.finishReceiver, filter);
  }

  /**
   * Throws IllegalArgumentException if the receiver was never registered, so this must only run
   * after registerFinishReceiver.
   */
  private void unregisterFinishReceiver() {
    unregisterReceiver(this.finishReceiver);
  }

  /**
   * Message 5 stage: applies the label font (the built-in default for one special name, otherwise
   * a file loaded from assets), sets the label text and attaches the clear and toggle button
   * listeners. With showLogo it also resolves a normal and a pressed image id and shows the logo
   * button with a listener that swaps between them. It then posts 6 so the orientation layout is
   * applied to the finished views.
   */
  private void setupInputViews() {
    if ((this.fontPath != null) && (!this.fontPath.equals(""))) {
      if (TextDecoder.decodeString("") 
        .equalsIgnoreCase(this.fontPath)) {
        this.secureEditView.label.setTypeface(Typeface.DEFAULT);
      } else {
        // Typeface.createFromAsset throws when the asset cannot be read; handleMessage only
        // catches NullPointerException for this stage.
        Typeface face = Typeface.createFromAsset(getAssets(), this.fontPath);
        this.secureEditView.label.setTypeface(face);
      }
    }

    this.secureEditView.label.setText(this.labelText);

    this.secureEditView.clearButton.setOnClickListener(new NFilterCharClickListener(this)); 
  
    this.secureEditView.toggleButton.setOnClickListener(new NFilterCharCancelListener(this));

    if (this.showLogo) {
      int logoNormalResId = getResources().getIdentifier(SecurityHelper.decode(""), 
        TextDecoder.decodeString(""), this.packageName);
      int logoPressedResId = getResources().getIdentifier(SecurityHelper.decode(""), 
        TextDecoder.decodeString(""), this.packageName);

      ImageView btnT10 = (ImageView)findViewById(
    		  getResources().getIdentifier(SecurityHelper.decode(""), 
    		  TextDecoder.decodeString(""), this.packageName));
      btnT10.setVisibility(View.VISIBLE);
      btnT10.setOnClickListener(new NFilterCharIconClickListener(this, logoNormalResId, logoPressedResId));
    }
    this.handler.sendEmptyMessage(6);
  }

  /**
   * Message 4 stage: copies every setting into a ConfigBuilder, picks a ScreenGrid constructor
   * from the layout options and sets the key grid. Example on the version 3 to 5 branch: with
   * enhanced off and a grid whose width plus height is 1080 + 1920 = 3000, which is over 2080, the
   * grid becomes 22 by 16; with 720 + 1280 = 2000 it stays 11 by 8. When the renderer reports the
   * grid unsupported it returns before registering the listener and posting 3, so the edit view is
   * never built.
   */
  private void setupRenderer()
  {
    ConfigBuilder configBuilder = new ConfigBuilder();
    try {
      if ((this.encryptedData.length != 0) || (this.encryptedData != null)) {
        configBuilder.setEncryptedData(this.encryptedData);
      }
    }
    catch (Exception e)
    {
    }
    
    try {
      if ((!(this.hashData.equals(""))) || (this.hashData != null)) {
        configBuilder.setHashData(this.hashData);
      }
    }
    catch (Exception e)
    {
    }
    // A missing plain text becomes an empty byte array, so the builder receives an array either
    // way.
    if (this.plainText != null) {
      configBuilder.setPlainBytes(this.plainText.getBytes());
    }
    else {
      configBuilder.setPlainBytes("".getBytes());
    }
    configBuilder.setRandomized(this.randomized);
    configBuilder.setKeepMasked(this.keepMasked);
    configBuilder.setMaxInputLength(this.maxInputLength);
    configBuilder.setKeyMode(this.keyMode);
    configBuilder.setNoCopy(this.noCopy);
    configBuilder.setMaxLength(this.maxLength);
    configBuilder.setClearOnFinish(this.clearOnFinish);
    configBuilder.setCharset(SecurityHelper.decode(""));
    configBuilder.setSeed(this.seed);
    NFilterLOG.i(TextDecoder.decodeString(""), SecurityHelper.decode("")  + this.maskMode);

    configBuilder.setMaskMode(this.maskMode);
    configBuilder.setWidthSpec(this.widthSpec);
    configBuilder.setLayoutSpec(this.heightSpec);
    configBuilder.setLayoutSpec(this.sizeSpec);
    configBuilder.setForceUppercase(this.forceUppercase);
    configBuilder.setAutoRetry(this.autoRetry);
    configBuilder.setDisableCopy(this.disableCopy);
    if (this.secureInputMode != 0) {
      configBuilder.setSecureInputMode(this.secureInputMode);
    }
    if (this.margin != 0) {
      configBuilder.setMargin(this.margin);
    }
    if (this.keyHeight != 0) {
      configBuilder.setKeyHeight(this.keyHeight);
    }
    configBuilder.setKeyMap(this.keyMap);
    configBuilder.setKeyPermutation(this.keyPermutation);
    configBuilder.setKeyLabels(this.keyLabels);
    configBuilder.setKeyValues(this.keyValues);
    configBuilder.setHideCaret(this.hideCaret);
    configBuilder.setShowDone(this.showDone);
    configBuilder.setTalkback(this.talkback);
    configBuilder.setCancelLabel(this.cancelLabel);
    configBuilder.setReuseRenderer(this.reuseRenderer);
    configBuilder.setOkLabel(this.okLabel);

    // Three grid sources: explicit width and height when the special layout is on, screen defaults
    // when no panel width was given, otherwise the given panel width.
    if (this.useSpecialLayout)
      this.screenGrid = new ScreenGrid(this, this.useSpecialLayout, this.specialWidth, this.layoutHeight);
    else if (this.panelWidth == 0)
      this.screenGrid = new ScreenGrid(this);
    else {
      this.screenGrid = new ScreenGrid(this, this.panelWidth);
    }
    int version = NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);
    // The sum of both dimensions, not the width alone, is compared with 2080 below.
    int width = this.screenGrid.getWidth() + this.screenGrid.getHeight();
    if (((version == 3) || (version == 4) || (version == 5)) && 
      ((this.screenGrid.getSizeLabel().equals(TextDecoder.decodeString(""))) || 
      (this.screenGrid.getSizeLabel().equals(SecurityHelper.decode("")))))
    {
      this.screenGrid.setGrid(11, 8);
      if (!this.enhanced && width > 2080) {
        this.screenGrid.setGrid(22, 16);
      }

      // The done key is suppressed on this branch whatever the showDone extra says.
      configBuilder.setShowDone(false);
    }
    else if (!this.screenGrid.getSizeLabel().equals(TextDecoder.decodeString(""))) {
      if (this.useKeyboard) {
        this.screenGrid.setGrid(11, 5);
      } else {
        // Without the keyboard option the grid loses a row (11 by 4 instead of 11 by 5) and layout
        // flag 15 is passed to the builder.
        configBuilder.setLayoutFlag(15);
        this.screenGrid.setGrid(11, 4);
      }
    }
    else {
      this.screenGrid.setGrid(11, 4);
    }

    // A fresh KeyboardHelper is built whenever reuseRenderer is true or none exists; only when
    // reuseRenderer is false and a renderer already exists is the current one reconfigured.
    if ((this.reuseRenderer) || (this.renderer == null)) {
      this.renderer = new KeyboardHelper(this, this.packageName, configBuilder);
    }
    else {
      this.renderer.onSettingsChanged(this.screenGrid);
    }

    if (!(this.renderer.isSupported(this.screenGrid))) {
      return;
    }
    
    renderer.registerListener();

    this.handler.sendEmptyMessage(3);
  }

  /**
   * Caches the package name used by every resource lookup; on NameNotFoundException it only logs,
   * so packageName keeps its previous value (empty at first).
   */
  private void loadPackageName() {
    try {
      this.packageName = getPackageManager().getPackageInfo(getPackageName(), 
        0).packageName;
      if ((this.packageName.equals("")) && (this.packageName.equals(null)))
    	  NFilterLOG.i(SecurityHelper.decode("")   , TextDecoder.decodeString(""));
    }
    catch (PackageManager.NameNotFoundException e) {
    	NFilterLOG.i(SecurityHelper.decode("")   , TextDecoder.decodeString("")  + e);
    }
  }

  /**
   * Portrait layout: on the version 3 to 5 size-label branch it either sizes the edit view to the
   * grid unit (compact) or hides two views and posts ShowPromptRunnable to reveal the pending one
   * after layout. Other size labels use compact mode at 160 dpi or width-based layout. The
   * renderer is told about the grid last, so it sees the final grid state.
   */
  private void applyPortraitLayout() {
    int releaseVersion = NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);
    NFilterLOG.i(SecurityHelper.decode("")   , TextDecoder.decodeString("")    + releaseVersion);
    if (((releaseVersion == 3) || (releaseVersion == 4) || (releaseVersion == 5)) && 
      ((this.screenGrid.getSizeLabel().equals(SecurityHelper.decode(""))) || 
      (this.screenGrid.getSizeLabel().equals(TextDecoder.decodeString("")))))
    {
      if (this.compactLayout)
        this.secureEditView.layoutForHeight(this.screenGrid.getGridUnit());
      else {
        this.findViewById(
        		getResources().getIdentifier(SecurityHelper.decode(""),
        		TextDecoder.decodeString(""),
        		this.packageName)).setVisibility(View.INVISIBLE);

        this.pendingView = this.findViewById(getResources().getIdentifier(SecurityHelper.decode(""), 
          TextDecoder.decodeString(""),
          this.packageName));
        this.pendingView.setVisibility(View.INVISIBLE);
        // View.post runs the runnable on the UI thread after the current pass, when the view has
        // been measured.
        this.pendingView.post(new ShowPromptRunnable(this));
      }

    }
    else if ((this.screenGrid.getSizeLabel().equals(SecurityHelper.decode(""))) && 
      (this.screenGrid.getDensityDpi() == 160))
      this.secureEditView.layoutCompactMode(this.screenGrid.getGridUnit());
    else {
      this.secureEditView.layoutWithWidth(this.screenGrid.getGridUnit());
    }

    // This check runs after the branch above, so a matching size label gets compact mode even if a
    // different layout was just applied.
    if (this.screenGrid.getSizeLabel().equals(TextDecoder.decodeString("")))
      this.secureEditView.layoutCompactMode(this.screenGrid.getGridUnit());
    this.renderer.onSettingsChanged(this.screenGrid);
  }

  /**
   * Landscape layout: on the version 3 to 5 size-label branch it sets an 11 by 5 grid (compact) or
   * 11 by 11, each doubled to 22 by 16 or 22 by 22 when enhanced is off and width plus height
   * exceeds 2080, for example 1080 + 1920 = 3000. Other devices hide the edit view content, and
   * one size label also resets its top margin. The renderer is updated last with the resulting
   * grid.
   */
  private void applyLandscapeLayout() {
    int version = NFilterUtils.getReleaseVersion(Build.VERSION.SDK_INT);
    int width = this.screenGrid.getWidth() + this.screenGrid.getHeight();
    NFilterLOG.i(SecurityHelper.decode("")    , TextDecoder.decodeString("")    + version);

    if (((version == 3) || (version == 4) || (version == 5)) && 
      ((this.screenGrid.getSizeLabel().equals(SecurityHelper.decode(""))) || 
      (this.screenGrid.getSizeLabel().equals(TextDecoder.decodeString("")))))
    {
      if (this.compactLayout) {
        this.screenGrid.setGrid(11, 5);
        if (!this.enhanced && width > 2080) {
          this.screenGrid.setGrid(22, 16);
        }

        this.secureEditView.layoutSmall(this.screenGrid.getGridUnit());
      }
      else {
        this.screenGrid.setGrid(11, 11);
        if (!this.enhanced && width > 2080) {
          this.screenGrid.setGrid(22, 22);
        }

        this.findViewById(getResources().getIdentifier(SecurityHelper.decode(""), 
          TextDecoder.decodeString(""),
          this.packageName)).setVisibility(View.INVISIBLE);

        this.pendingView = this.findViewById(getResources().getIdentifier(SecurityHelper.decode(""), 
          TextDecoder.decodeString(""),
          this.packageName));
        this.pendingView.setVisibility(View.INVISIBLE);
        // Revealing the pending view is deferred until after layout, as in portrait mode, but
        // through PopupLocationRunnable.
        this.pendingView.post(new PopupLocationRunnable(this));
      }
    }
    else if (this.screenGrid.getSizeLabel().equals(SecurityHelper.decode(""))) {
      this.secureEditView.hideContent();
      this.secureEditView.resetTopMargin();
    } else {
      this.secureEditView.hideContent();
    }
    this.renderer.onSettingsChanged(this.screenGrid);
  }

  /**
   * Every KeyListener callback reports the event as handled, so hardware and soft keys never edit
   * the text.
   */
  @Override
  public boolean onKeyOther(View view, Editable text, KeyEvent event)
  {
    return true;
  }

  @Override
  public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event)
  {
    return true;
  }

  @Override
  public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event)
  {
    return true;
  }

  @Override
  public int getInputType()
  {
    // 0 is InputType.TYPE_NULL, so no ordinary soft keyboard is shown for this listener.
    return 0;
  }

  @Override
  public void clearMetaKeyState(View view, Editable content, int states)
  {
  }

  /**
   * Called on every keypad result: stores the lengths and the encrypted, dummy and AES forms,
   * decrypts the plain data with nSaferDecryptWithBase64 and builds the text to show. Example with
   * maskMode 1, plainLength 3 and decrypted bytes "abc": the display becomes "••c", and message
   * 100 then turns it into "•••" after 2000 ms. The decrypted buffer is zeroed before returning.
   */
  @Override
  public void onNFilterClick(NFilterTO input)
  {
    this.plainLength = input.getPlainLength();
    this.plainData = input.getPlainData();
    this.plainNormalData = input.getPlainNormalData();
    this.deleting = input.isDeleting();

    this.fieldName = input.getFieldName();
    String tmp = "";

    byte[] decPlainData = null;
    if (this.plainData != null) {
      // Cancels any pending last-character mask so an earlier timer cannot mask the character
      // being shown now.
      this.handler.removeMessages(100);
      decPlainData = NFilterUtils.getInstance().nSaferDecryptWithBase64(this.plainData);

     // Mode 2 and deletions show only bullets, one per entered character, so a removed or fully
     // hidden entry never reveals a character.
     if ((this.maskMode == 2) || (this.deleting)) {
        

        for (int i = 0; i < this.plainLength; i++) {
          tmp = tmp + Character.toString('\u2022');
        }
      }
      else if (this.maskMode == 0) {
        tmp = tmp + new String(decPlainData);
      } else if (this.plainLength == 1) {
        if (this.maskLastChar) {
          if (new String(decPlainData).contentEquals(SecurityHelper.decode(""))) {
            tmp = tmp + Character.toString('\u2022');
          }
          else
            tmp = tmp + new String(decPlainData);
        }
        else {
          tmp = tmp + new String(decPlainData);
        }
      }
      else if (this.maskMode != 0)
      {
        // Reads the last character as one byte at index plainLength - 1, so this relies on one
        // byte per entered character in the decrypted data.
        for (int i = 0; i < this.plainLength; i++) {
          if (this.maskLastChar) {
            if (new String(decPlainData, this.plainLength - 1, 1).contentEquals(TextDecoder.decodeString(""))) {
              tmp = tmp + Character.toString('\u2022');
            } else {
              String t = i == this.plainLength - 1 ? new String(decPlainData, this.plainLength - 1, 
                1) : Character.toString('\u2022');
              tmp = tmp + t;
            }
          }
          else {
            String s = i == this.plainLength - 1 ? new String(decPlainData, this.plainLength - 1, 
              1) : Character.toString('\u2022');
            tmp = tmp + s;
          }
        }
      }
      else {
        tmp = tmp + new String(decPlainData, this.plainLength - 1, 
          1);
      }
    }
    else
      for (int i = 0; i < this.plainLength; i++) {
        tmp = tmp + Character.toString('\u2022');
      }
    this.dummyData = input.getDummyData();
    this.encData = input.getEncData();
    this.aesEncData = input.getAESEncData();
    String escaped = this.replaceDisplayText ? tmp.replace(SecurityHelper.decode(""), TextDecoder.decodeString("")) : 
      tmp;
    this.secureEditView.inputField.setText(escaped);
    // Puts the caret after the last character; the index assumes the shown text is plainLength
    // characters long.
    this.secureEditView.inputField.setSelection(this.plainLength);
    // Schedules the mask only when something is displayed and the mode can reveal a character.
    if ((this.plainLength != 0) && (this.maskMode != 0)) {
      this.handler.sendEmptyMessageDelayed(100, 2000L);
    }

    // Overwrites the decrypted bytes so the plain input does not stay in this array after display.
    if (decPlainData != null)
    	for (int i = 0; i < decPlainData.length; i++)
    		decPlainData[i] = 0;
  }

  /**
   * 8192 is WindowManager.LayoutParams.FLAG_SECURE, which blocks screenshots and display on
   * non-secure screens. Posting 2 queues the first setup stage instead of running it here; the
   * no-title feature request has to come before setContentView, which only happens later in the
   * message 1 stage.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT > 10) {
      getWindow().addFlags(8192);
    }
    this.handler.sendEmptyMessage(2);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    registerFinishReceiver();
  }

  @Override
  public void onResume()
  {
    // Forces a redraw of the whole window whenever the activity returns to the foreground.
    getWindow().getDecorView().invalidate();
    super.onResume();
  }

  /**
   * Reads a stored flag from BooleanFileStore; if reading throws, the result becomes true and is
   * saved when isLock is set, and false otherwise. A true result fetches connection parameters
   * and, when the map is non-null, shows them in a ToggleDialog.
   */
  public void runSecurityCheck(boolean isLock) {
    boolean result = false;
    BooleanFileStore fileStore = null;
    try {
      fileStore = new BooleanFileStore(this);

      result = fileStore.loadBoolean();
      NFilterLOG.i(SecurityHelper.decode("")    , TextDecoder.decodeString("")    + result);
    }
    catch (Exception localException)
    {
      NFilterLOG.i(SecurityHelper.decode("")    , TextDecoder.decodeString(""));
      result = true;
      if (isLock) {
        fileStore.saveBoolean(true);
        NFilterLOG.i(SecurityHelper.decode("")    , TextDecoder.decodeString("")    + true);
      }
      else {
        NFilterLOG.i(SecurityHelper.decode("")    , TextDecoder.decodeString("")    + false);
        result = false;
      }
    }

    NFilterLOG.i(SecurityHelper.decode("")    , TextDecoder.decodeString("")    + result);

    if (result == true) {
      NetworkInfoProvider mNetworkInfoProvider = new NetworkInfoProvider();
      Map<String, String> securityMap = mNetworkInfoProvider.getConnectionParams(this);
      if (securityMap != null)
        new ToggleDialog(this, "").showMessageDialog(securityMap);
    }
  }

  /**
   * Dispatches the setup chain by message code; each stage catches its own exceptions and only
   * prints them, so a failing stage stops the chain without crashing the activity. For example, a
   * non-numeric max-length extra throws NumberFormatException in stage 2, and message 1 is then
   * never posted.
   */
  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what) {
    case 1:
      try {
        initView();
      } catch (Exception ee){
        ee.printStackTrace(); 
      }
      return;
    case 2:
      try
      {
        readIntentExtras();
      } catch (Exception e) {
        e.printStackTrace(); } return;
    case 4:
      try {
        setupRenderer();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    case 3:
      try {
        initKeypadView();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    case 5:
      try {
        setupInputViews();
      }
      catch (NullPointerException e) {
        e.printStackTrace();
      }
      return;
    case 6:
      try {
        onConfigurationChanged(getResources().getConfiguration());
      } catch (Exception e) {
        e.printStackTrace();
      }
      // continues with masking the last shown character
    case 100:
      // Masks the last shown character: "••c" becomes "•••", and the caret is moved back to the
      // end because setText resets it. An empty field is left alone.
      try {
        if (this.secureEditView.inputField.getText().length() == 0)
          return;
        String tmp = this.secureEditView.inputField.getText().toString();
        tmp = tmp.substring(0, tmp.length() - 1);
        tmp = tmp + Character.toString('\u2022');
        this.secureEditView.inputField.setText(tmp);
        this.secureEditView.inputField.setSelection(tmp.length());
      }
      catch (NullPointerException e) {
        e.printStackTrace(); 
      }
      return;
    default:
      return;
    }
  }

  /**
   * Inverse of decodeChars: walks indexes from plainLength - 1 down to 0, subtracting k + 134 from
   * each code point, then reverses the collected string back into forward order. Example: a code
   * point of 200 at index 2 gives 200 - 136 = 64, the character "@". The bytes are decoded with
   * the platform charset, and plainLength must not exceed the decoded length or codePointAt
   * throws.
   */
  public String decodeReversed(byte[] entData)
  {
    String restored = "";
    int k = this.plainLength - 1;
    while (k >= 0) {
      String t = new String(entData);
      int c = t.codePointAt(k);
      c -= (k + 5) + 129;
      restored = restored + Character.toChars(c)[0];
      k--;
    }

    StringBuffer sb = new StringBuffer(restored);
    return new String(sb.reverse());
  }

  /**
   * Adds k + 134 to the code point at each index k below inputLength, so index 0 holding "A" (65)
   * becomes 199; decodeReversed undoes this per index.
   */
  public String decodeChars(int inputLength, byte[] entData) {
    String restored = "";
    for (int k = 0; k < inputLength; ) {
      String expr = new String(entData, 0, inputLength);
      int c = expr.codePointAt(k);
      int d = c + (k + 5) + 129;
      restored = restored + Character.toChars(d)[0];

      k++;
    }

    return restored;
  }

  /**
   * Recomputes the grid for the new configuration, then applies the landscape (2,
   * ORIENTATION_LANDSCAPE) or portrait (1, ORIENTATION_PORTRAIT) layout; other orientation values
   * only reset the grid. Afterwards message 8 is posted to the edit view's own handler. This needs
   * screenGrid, secureEditView and renderer to exist, which is why it is reached through message 6
   * at the end of setup.
   */
  @Override
  public void onConfigurationChanged(Configuration config)
  {
    NFilterLOG.i(TextDecoder.decodeString(""), SecurityHelper.decode(""));

    if (this.useSpecialLayout) {
      this.screenGrid.configure("", config.orientation);
    }
    else {
      this.screenGrid.reset(TextDecoder.decodeString(""));
    }
    switch (config.orientation)
    {
    case 2:
      applyLandscapeLayout();
      break;
    case 1:
      applyPortraitLayout();
    }

    super.onConfigurationChanged(config);
    NFilterLOG.i(SecurityHelper.decode(""), 
      TextDecoder.decodeString(""));
    this.secureEditView.handler.sendEmptyMessage(8);
  }

  /**
   * Returns RESULT_CANCELED with the launching intent carrying the value 110 under an extra key,
   * so the caller can tell a back press from other endings.
   */
  @Override
  public void onBackPressed()
  {
    Intent intent = getIntent();
    intent.putExtra(TextDecoder.decodeString(""), 110);
    setResult(RESULT_CANCELED, intent);
    super.onBackPressed();
  }

  /**
   * Drops any pending mask message before closing and resets NFilter's static state.
   */
  @Override
  public void finish()
  {
    this.handler.removeMessages(100);
    NFilter.resetStaticState();
    super.finish();
  }

  /**
   * Recycles the view tree and drops references to the grid, edit view, renderer and handler; any
   * later use of these fields finds null.
   */
  @Override
  public void onDestroy() {
    ViewUtils.recycleView(getWindow().getDecorView());
    this.screenGrid = null;
    this.secureEditView = null;
    this.renderer = null;
    this.handler = null;
    unregisterFinishReceiver();
    super.onDestroy(); 
  }

  /**
   * From API 21 on, outside the mode checked by isDexMode, every system service requested through
   * this activity is passed through SecurityHelper.getWrappedSystemService first.
   */
  @Override
  public Object getSystemService(String name)
  {
    Object service;
    if ((Build.VERSION.SDK_INT >= 21) && (!(NFilterUtils.getInstance().isDexMode(this))))
      service = SecurityHelper.getWrappedSystemService(super.getSystemService(name), name);
    else {
      service = super.getSystemService(name);
    }
    return service;
  }

  /**
   * The static accessors from here to getRawText hand private state to code holding an instance;
   * they return the fields themselves, so a returned byte array is the live array.
   */
  public static int getPlainLength(NFilterChar info) {
	    return info.plainLength;
	  }
  
  public static Intent getIntent(NFilterChar info) {
	    return info.intent;
	  }
  
  public static View getPendingView(NFilterChar info) {
	    return info.pendingView;
	  }
  
  public static SecureEditView getSecureEditView(NFilterChar info) {
	    return info.secureEditView;
	  }
  
  public static ScreenGrid getScreenGrid(NFilterChar info) {
	    return info.screenGrid;
	  }
  
  public static String getEmptyMessage(NFilterChar info) {
	    return info.emptyMessage;
	  }
  
  public static boolean isRequireAuth(NFilterChar info) {
	    return info.requireAuth;
	  }
  
  public static byte[] getFieldName(NFilterChar info) {
	    return info.fieldName;
	  }
  
  public static String getAesEncData(NFilterChar info) {
	    return info.aesEncData;
	  }
  
  public static String getPlainNormalData(NFilterChar info) {
	    return info.plainNormalData;
	  }
  
  public static String getPlainData(NFilterChar info) {
	    return info.plainData;
	  }
  
  public static String getPackageName(NFilterChar info) {
	    return info.packageName;
	  }
  
  public static boolean isKeepMasked(NFilterChar info) {
	    return info.keepMasked;
	  }
  
  
  public static String getEncData(NFilterChar info) {
	    return info.encData;
  }
  
  public static String getDummyData(NFilterChar info) {
	    return info.dummyData;
  }

  /**
   * True once a keypad result has stored non-empty encrypted data.
   */
  public static boolean isReturnEncrypted(NFilterChar info) {
	    return !info.encData.equals("");
  }

  public static int getResultMode(NFilterChar info) {
	    return info.keyMode;
  }

  public static String getRawText(NFilterChar info) {
	    return info.plainText;
  }
  
  /**
   * Message 2 stage: copies every launch option from the intent into fields, applying defaults for
   * missing extras (64 for the max length, 3 for input gravity, 16 for panel gravity, true for
   * several switches). Authentication runs immediately when required, and the security check when
   * the logo is shown, both before the remaining extras are read. It ends by posting 1 so the view
   * is built with the settings in place.
   */
  private void readIntentExtras()
  {
    this.intent = getIntent();
    this.locale = this.intent.getStringExtra(SecurityHelper.decode(""));
    this.localeSet = this.intent.getBooleanExtra(TextDecoder.decodeString(""), false);

    this.encryptedData = this.intent.getByteArrayExtra(SecurityHelper.decode(""));

    this.hashData = StringUtil.orEmpty(this.intent.getStringExtra(TextDecoder.decodeString("")));

    if (this.intent.getByteArrayExtra(SecurityHelper.decode(""))
      == null) {
      NFilterLOG.i(TextDecoder.decodeString(""), SecurityHelper.decode("")  + this.intent.getByteArrayExtra(TextDecoder.decodeString("")));
    }
    if (this.intent.getStringExtra(SecurityHelper.decode(""))
      == null)
      NFilterLOG.i(TextDecoder.decodeString(""), SecurityHelper.decode("")  + this.intent.getStringExtra(TextDecoder.decodeString("")));
    this.keyMode = this.intent.getIntExtra(SecurityHelper.decode(""), 0);
    this.maxLength = this.intent.getIntExtra(TextDecoder.decodeString(""), 0);
    this.plainText = this.intent.getStringExtra(SecurityHelper.decode(""));

    this.useKeyboard = 
      this.intent.getBooleanExtra(TextDecoder.decodeString(""), true);

    this.intent.getBooleanExtra(SecurityHelper.decode(""), true);

    this.randomized = this.intent.getBooleanExtra(TextDecoder.decodeString(""), false);
    this.useSpecialLayout = 
      this.intent.getBooleanExtra(SecurityHelper.decode(""), false);
    this.specialWidth = this.intent.getIntExtra(TextDecoder.decodeString(""), 0);
    this.layoutHeight = this.intent.getIntExtra(SecurityHelper.decode(""), 0);
    this.isFixed = this.intent.getBooleanExtra(TextDecoder.decodeString(""), false);
    this.useImage = 
      this.intent.getBooleanExtra(SecurityHelper.decode(""), false);
    this.keepMasked = this.intent.getBooleanExtra(TextDecoder.decodeString(""), false);

    this.descriptionText = StringUtil.orEmpty(this.intent.getStringExtra(SecurityHelper.decode("")));
    this.labelText = StringUtil.orEmpty(this.intent.getStringExtra(TextDecoder.decodeString("")));
    this.requireAuth = 
      this.intent.getBooleanExtra(SecurityHelper.decode(""), false);

    if (this.requireAuth) {
      new ActivityHelper(this).authenticate(true);
    }

    this.editable = this.intent.getBooleanExtra(TextDecoder.decodeString(""), false);
    this.title = StringUtil.orEmpty(this.intent.getStringExtra(SecurityHelper.decode("")));
    this.titleColor = StringUtil.orEmpty(this.intent.getStringExtra(TextDecoder.decodeString("")));
    this.titleTextSize = this.intent.getIntExtra(SecurityHelper.decode(""), 0);
 
    String maxInputLengthStr = StringUtil.orEmpty(this.intent.getStringExtra(TextDecoder.decodeString(""))).trim();
    // A blank or missing value falls back to 64; a non-numeric one throws NumberFormatException
    // and halts setup.
    this.maxInputLength = (!(maxInputLengthStr.equals("")) ? Integer.parseInt(maxInputLengthStr) : 64); 
    this.compactLayout = 
      this.intent.getBooleanExtra(SecurityHelper.decode(""), true);

    this.noCopy = 
      this.intent.getBooleanExtra(TextDecoder.decodeString(""), false);

    this.logoMode = 
      this.intent.getBooleanExtra(SecurityHelper.decode(""), false);
    
    this.showLogo = 
      this.intent.getBooleanExtra(TextDecoder.decodeString(""), false);
    if (this.showLogo) {
      runSecurityCheck(this.logoMode);
    }
    String maskModeStr = StringUtil.orEmpty(this.intent.getStringExtra(SecurityHelper.decode("")));

    NFilterLOG.i(TextDecoder.decodeString(""), SecurityHelper.decode("")  + maskModeStr);
    
    // The mask mode stays at 1 when the extra is missing or empty; otherwise it must parse as an
    // integer.
    if (!(maskModeStr.equals(""))) {
      this.maskMode = Integer.parseInt(maskModeStr);
    }

    this.backgroundColor = StringUtil.orEmpty(this.intent.getStringExtra(TextDecoder.decodeString("")));

    NFilterLOG.i(SecurityHelper.decode(""), TextDecoder.decodeString("")   + this.backgroundColor);

    this.secondaryColor = StringUtil.orEmpty(this.intent.getStringExtra(SecurityHelper.decode("")));

    NFilterLOG.i(TextDecoder.decodeString(""), SecurityHelper.decode("")   + this.secondaryColor);

    this.textColor = StringUtil.orEmpty(this.intent.getStringExtra(TextDecoder.decodeString("")));

    NFilterLOG.i(SecurityHelper.decode(""), TextDecoder.decodeString("")  + this.textColor);

    this.iconSpec = StringUtil.orEmpty(this.intent.getStringExtra(SecurityHelper.decode("")));

    NFilterLOG.i(TextDecoder.decodeString(""), SecurityHelper.decode("")  + this.iconSpec);
    
    this.textSize = this.intent.getIntExtra(TextDecoder.decodeString(""), 0);
    this.textSizeUnit = this.intent.getIntExtra(SecurityHelper.decode(""), 0);
    this.editTextSize = this.intent.getIntExtra(TextDecoder.decodeString(""), 0);
    this.fixedHeight = this.intent.getIntExtra(SecurityHelper.decode(""), 0);
    this.inputGravity = this.intent.getIntExtra(TextDecoder.decodeString(""), 3);
  
    this.swapMargins = 
      this.intent.getBooleanExtra(SecurityHelper.decode(""), false);
    this.hasBitmap = 
      this.intent.getBooleanExtra(TextDecoder.decodeString(""), false);
    this.bitmap = ((Bitmap)(this.intent.getParcelableExtra(SecurityHelper.decode(""))));
    this.emptyMessage = StringUtil.orEmpty(this.intent.getStringExtra(TextDecoder.decodeString("")));
  
    NFilterLOG.i(SecurityHelper.decode(""), TextDecoder.decodeString("")  + this.emptyMessage);
    
    this.seed = this.intent.getLongExtra(SecurityHelper.decode(""), 2986451623921606016L);

    this.clearOnFinish = this.intent.getBooleanExtra(TextDecoder.decodeString(""), false);

    this.replaceDisplayText = this.intent.getBooleanExtra(SecurityHelper.decode(""), false);

    this.hideCaret = this.intent.getBooleanExtra(TextDecoder.decodeString(""), false);

    this.widthSpec = this.intent.getStringExtra(SecurityHelper.decode(""));
    this.heightSpec = this.intent.getStringExtra(TextDecoder.decodeString(""));
    this.sizeSpec = this.intent.getStringExtra(SecurityHelper.decode(""));
    this.margin = this.intent.getIntExtra(TextDecoder.decodeString(""), 0);

    this.keyHeight = this.intent.getIntExtra(SecurityHelper.decode(""), 0);

    NFilterLOG.i(TextDecoder.decodeString(""), SecurityHelper.decode("")  + this.widthSpec);
    NFilterLOG.i(TextDecoder.decodeString(""), 
      SecurityHelper.decode("")  + this.heightSpec);
    NFilterLOG.i(TextDecoder.decodeString(""), SecurityHelper.decode("")  + this.sizeSpec);

    this.forceUppercase = this.intent.getBooleanExtra(TextDecoder.decodeString(""), false);

    this.fontPath = this.intent.getStringExtra(SecurityHelper.decode(""));

    this.panelWidth = this.intent.getIntExtra(TextDecoder.decodeString(""), 0);
    this.panelLeftMargin = this.intent.getIntExtra(SecurityHelper.decode(""), 0);
    this.panelRightMargin = this.intent.getIntExtra(TextDecoder.decodeString(""), 0);
    this.panelGravity = this.intent.getIntExtra(SecurityHelper.decode(""), 16);

    this.secureInputMode = this.intent.getIntExtra(TextDecoder.decodeString(""), 0);

    this.enhanced = 
      this.intent.getBooleanExtra(SecurityHelper.decode(""), true);

    this.autoRetry = 
      this.intent.getBooleanExtra(TextDecoder.decodeString(""), true);

    this.disableCopy = 
      this.intent.getBooleanExtra(SecurityHelper.decode(""), false);

    // The unchecked cast accepts only a HashMap; another Serializable type throws
    // ClassCastException here.
    this.keyMap = 
      ((HashMap)this.intent.getSerializableExtra(TextDecoder.decodeString("")));
    this.keyPermutation = this.intent.getStringExtra(SecurityHelper.decode(""));

    this.keyLabels = this.intent.getStringArrayExtra(TextDecoder.decodeString(""));
    this.keyValues = this.intent.getStringArrayExtra(SecurityHelper.decode(""));

    this.showDone = 
      this.intent.getBooleanExtra(TextDecoder.decodeString(""), true);

    this.talkback = 
      this.intent.getBooleanExtra(SecurityHelper.decode(""), false);

    this.maskLastChar = 
      this.intent.getBooleanExtra(TextDecoder.decodeString(""), false);

    this.reuseRenderer = 
      this.intent.getBooleanExtra(SecurityHelper.decode(""), true);

    this.okLabel = StringUtil.orEmpty(this.intent.getStringExtra(TextDecoder.decodeString("")));

    this.cancelLabel = StringUtil.orEmpty(this.intent.getStringExtra(SecurityHelper.decode("")));

    this.handler.sendEmptyMessage(1);
  }

  /**
   * Builds a Locale from the language code, makes it the process default and pushes it into the
   * base context resources, so lookups made afterwards (such as the layout lookup in initView) use
   * that language.
   */
  public void setLocale(String lang)
  {
    Locale myLocale = new Locale(lang);
    Locale.setDefault(myLocale);
    Configuration config = new Configuration();
    config.locale = myLocale;
    getBaseContext().getResources().updateConfiguration(config, 
      getBaseContext().getResources().getDisplayMetrics());
  }
}
