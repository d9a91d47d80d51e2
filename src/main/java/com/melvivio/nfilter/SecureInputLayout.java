/*
 * Looks up the views of a secure-keypad input screen in the hosting Activity by resource name,
 * then resizes and repositions them for several screen arrangements. The constructor records the
 * Activity, the package used for every resource lookup, the display density and whether the screen
 * size class is extra-large. Callers set the public configuration fields, then call initViews,
 * which caches the views in fields. After that, the apply*Layout methods and resetOrientation
 * change orientation, margins and sizes on those cached views, so none of them may run before
 * initViews. The private margin helpers treat -1 as "keep the current value", and size-spec
 * strings are split into numeric dp fields.
 */
package com.melvivio.nfilter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtils;

import java.lang.reflect.Method;

public class SecureInputLayout {
    /**
     * The container layout's tag as read in initViews (empty when the lookup helper yields empty);
     * applyHorizontalLayout and resetOrientation compare it against a decoded value to decide
     * whether to add extra margins.
     */
    private String tagValue;
    /**
     * Cast from the constructor's Context, so that Context must be an Activity or construction
     * fails with ClassCastException.
     */
    private Activity activity;
    /**
     * Package passed to every Resources.getIdentifier call; a wrong value makes lookups return id
     * 0, and findViewById then yields null.
     */
    private String packageName;
    private RelativeLayout backgroundLayout;
    private LinearLayout containerLayout;
    private LinearLayout rootLayout;
    /**
     * Single-field input resolved in initViews; it is hidden when a multi-field container mode is
     * chosen.
     */
    public EditText mainEditText;
    public EditText secondEditText;
    public ImageButton firstButton;
    public ImageButton secondButton;
    public TextView titleView;
    public String titleColor;
    public int titleTextSize;
    public int titleTextSizeUnit;
    public TextView subtitleView;
    public String subtitleText;
    public String subtitleColor;
    public int subtitleTextSize;
    private LinearLayout rowLayout;
    private LinearLayout secondRowLayout;
    public TextView hintView;
    public String hintText;
    private LinearLayout imageContainer;
    private LinearLayout topBarLayout;
    /**
     * When true, initViews also sets up secondEditText and imageView, and the layout methods
     * position the two fields side by side.
     */
    public boolean isDualMode;
    private ImageView imageView;
    /**
     * When true, most layout methods still set row orientation but return before any margin or
     * size work.
     */
    public boolean isKeypadHidden;
    public String backgroundColor;
    /**
     * Split by a decoded separator: field 0 is a drawable name, 1 an equal top/bottom margin for
     * imageContainer, 2 a color for another layout, and 3 and 4 drawable names for the two
     * buttons.
     */
    public String imageSpec;
    /**
     * When true, initViews shows an alternate layout and hides imageContainer, and
     * setImageContainerHeight leaves the container alone.
     */
    public boolean hasImageLayout;
    public boolean isRightAligned;
    public boolean hasBitmap;
    public Bitmap bitmap;
    public int inputTextSize;
    /**
     * Raw pixel height used by applyEditTextLayout in place of its height argument when non-zero
     * and no sizeSpecImage is set.
     */
    public int fixedHeight;
    /**
     * 3 is Gravity.LEFT and counts as "unset": initViews applies the gravity to the input fields
     * only when it differs from 3.
     */
    public int inputGravity;
    /**
     * Filled by initViews in one of the two multi-field modes; it stays null when the single
     * mainEditText is used.
     */
    public EditText[] editTexts;
    public String editTextIdPrefix;
    public int editTextCount;
    public String editTextIdBase;
    public int editTextIdCount;
    /**
     * One-based indices: initViews subtracts 1 from each before building a resource name, so it
     * must hold at least editTextIdCount entries.
     */
    public int[] editTextIndices;
    public String languageCode;
    public boolean isSecureInput;
    /**
     * Created in the constructor, so it binds to the constructing thread's Looper; that thread
     * must have one (normally the main thread).
     */
    private Handler handler;
    /**
     * Width and optional height in dp, split by a decoded separator; setFirstButtonMargins parses
     * it, and computeSizeSpecs or the layout methods fill it only while it is null or empty.
     */
    public String sizeSpecFirst;
    public String sizeSpecSecond;
    public String sizeSpecImage;
    /**
     * Compared with 160 (DisplayMetrics.DENSITY_MEDIUM) to choose between full and halved measured
     * sizes and between margin sets.
     */
    public int densityDpi;
    /**
     * Only applied when positive and the screen is extra-large; it becomes the width of the
     * background layout's FrameLayout params.
     */
    public int buttonWidth;
    /**
     * Applied as the left margin of the background layout's FrameLayout params, together with
     * buttonWidth.
     */
    public int buttonGravity;
    public int buttonRightMargin;
    /**
     * Also serves as the init guard: initViews returns at once when this is already non-null.
     */
    private LinearLayout keypadWrapper;
    /**
     * Default 1 is Gravity.CENTER_HORIZONTAL; it is used as the background layout's FrameLayout
     * gravity on extra-large screens.
     */
    public int layoutGravity;
    private boolean isLargeScreen;
    public boolean isFlagA;
    public boolean isFlagB;

    /**
     * Every field is reset to its default before the Context is cast and the display is queried,
     * so a failing cast leaves no partly set object in use.
     */
    public SecureInputLayout(Context context, String appPackageName) {
        activity = null;
        packageName = "";
        secondEditText = null;
        firstButton = null;
        secondButton = null;
        titleView = null;
        titleColor = null;
        titleTextSize = 0;
        titleTextSizeUnit = 0;
        subtitleView = null;
        subtitleText = null;
        subtitleColor = null;
        subtitleTextSize = 0;
        hintView = null;
        hintText = null;
        backgroundLayout = null;
        rootLayout = null;
        containerLayout = null;
        keypadWrapper = null;
        rowLayout = null;
        secondRowLayout = null;
        imageContainer = null;
        topBarLayout = null;
        isDualMode = false;
        imageView = null;
        isKeypadHidden = false;
        backgroundColor = null;
        imageSpec = null;
        hasImageLayout = false;
        isRightAligned = false;
        hasBitmap = false;
        bitmap = null;
        editTexts = null;
        inputTextSize = 0;
        fixedHeight = 0;
        inputGravity = 3;
        editTextIdPrefix = "";
        editTextCount = 0;
        editTextIdBase = "";
        editTextIdCount = 0;
        editTextIndices = null;
        isSecureInput = false;
        tagValue = "";
        handler = new Handler();
        sizeSpecFirst = null;
        sizeSpecSecond = null;
        sizeSpecImage = null;
        densityDpi = 0;
        buttonWidth = 0;
        buttonGravity = 0;
        buttonRightMargin = 0;
        layoutGravity = 1;
        isLargeScreen = false;
        isFlagA = false;
        isFlagB = false;
        activity = (Activity) context;
        packageName = appPackageName;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills the metrics from the Activity's default display, so densityDpi reflects the device
        // at construction time.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        densityDpi = displayMetrics.densityDpi;
        // Masks screenLayout with 0xF (Configuration.SCREENLAYOUT_SIZE_MASK) and compares it to 4
        // (SCREENLAYOUT_SIZE_XLARGE), so only extra-large screens set the flag.
        isLargeScreen = ((0xF & context.getResources().getConfiguration().screenLayout) == 4);
    }

    /**
     * These static accessors expose private fields to code holding an instance; the view fields
     * they return are null until initViews has run.
     */
    public static Activity getActivity(SecureInputLayout secureInputLayout) {
        return secureInputLayout.activity;
    }

    public static Handler getHandler(SecureInputLayout secureInputLayout) {
        return secureInputLayout.handler;
    }

    public static LinearLayout getRootLayout(SecureInputLayout secureInputLayout) {
        return secureInputLayout.rootLayout;
    }

    public static RelativeLayout getBackgroundLayout(SecureInputLayout secureInputLayout) {
        return secureInputLayout.backgroundLayout;
    }

    /**
     * Changes topBarLayout's top margin, not rowLayout's; -1 keeps the existing margin, and the
     * params must be LinearLayout.LayoutParams.
     */
    private void setRowTopMargin(int topMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topBarLayout.getLayoutParams();
        layoutParams.topMargin = (topMargin == -1 ? layoutParams.topMargin : topMargin);
        topBarLayout.setLayoutParams(layoutParams);
    }

    /**
     * Both margins are written as given; -1 is not a "keep" marker here.
     */
    private void setTitleMargins(int topMargin, int bottomMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        titleView.setLayoutParams(layoutParams);
    }

    /**
     * Each argument of -1 leaves that side of rowLayout's margin unchanged.
     */
    private void setRowMargins(int topMargin, int leftMargin, int rightMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowLayout.getLayoutParams();
        layoutParams.topMargin = (topMargin == -1 ? layoutParams.topMargin : topMargin);
        layoutParams.leftMargin = (leftMargin == -1 ? layoutParams.leftMargin : leftMargin);
        layoutParams.rightMargin = (rightMargin == -1 ? layoutParams.rightMargin : rightMargin);
        rowLayout.setLayoutParams(layoutParams);
    }

    /**
     * Height precedence is sizeSpecImage first, then fixedHeight, then the height argument, where
     * -1 keeps the current height. Margins follow the -1 rule regardless. The view must sit in a
     * LinearLayout because its params are cast to LinearLayout.LayoutParams.
     */
    private void applyEditTextLayout(EditText editText, int height, int topMargin, int leftMargin, int rightMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
        layoutParams.topMargin = (topMargin == -1 ? layoutParams.topMargin : topMargin);
        layoutParams.leftMargin = (leftMargin == -1 ? layoutParams.leftMargin : leftMargin);
        layoutParams.rightMargin = (rightMargin == -1 ? layoutParams.rightMargin : rightMargin);
        if (sizeSpecImage != null) {
            NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + sizeSpecImage);
            // A non-numeric field makes Integer.parseInt throw NumberFormatException, which is not
            // caught here and reaches the caller.
            String[] split = sizeSpecImage.split(ViewUtils.decodeString(""));
            // An empty first field leaves the width as it was, so a spec can set height alone. For
            // example, a numeric first field of 200 sets the width to convertDpToPixel(200).
            if (split[0] != null && !split[0].equals("")) {
                layoutParams.width = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(split[0]), activity.getApplicationContext());
            }
            // The height and bottom-margin fields are optional; a spec with one field changes only
            // the width.
            if (split.length > 1 && !split[1].equals("")) {
                layoutParams.height = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(split[1]), activity.getApplicationContext());
            }
            if (split.length > 2 && !split[2].equals("")) {
                layoutParams.bottomMargin = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(split[2]), activity.getApplicationContext());
            }
        } else {
            // fixedHeight is used as raw pixels, with no dp conversion.
            if (fixedHeight != 0) {
                layoutParams.height = fixedHeight;
            } else {
                layoutParams.height = ((height == -1) ? layoutParams.height : height);
            }
        }
        editText.setLayoutParams(layoutParams);
    }

    private void setImageTopMargin(ImageView imageView, int topMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.topMargin = (topMargin == -1 ? layoutParams.topMargin : topMargin);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Resolves a LinearLayout by resource name in the hosting Activity. When present, it writes
     * the margins into the view's existing params object, using -1 to keep a side, and makes the
     * view visible; when absent, it only logs the name.
     */
    private void setLayoutHorizontalMargins(String name, int leftMargin, int rightMargin) {
        LinearLayout linearLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(name, ActivityHelper.decode(""), packageName));
        if (linearLayout != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.leftMargin = ((leftMargin == -1) ? layoutParams.leftMargin : leftMargin);
            layoutParams.rightMargin = ((rightMargin == -1) ? layoutParams.rightMargin : rightMargin);
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            NFilterLOG.i(ViewUtils.decodeString(""), name + ActivityHelper.decode(""));
        }
    }

    /**
     * The height is raw pixels; nothing is done in hasImageLayout mode because initViews hides
     * imageContainer there.
     */
    private void setImageContainerHeight(int height) {
        if (hasImageLayout) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
        layoutParams.height = height;
        imageContainer.setLayoutParams(layoutParams);
    }

    /**
     * The margins are always applied. sizeSpecFirst, when set, also replaces the width and height
     * with dp-converted values, and a non-numeric field throws NumberFormatException.
     */
    private void setFirstButtonMargins(int leftMargin, int rightMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) firstButton.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        if (sizeSpecFirst != null) {
            NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + sizeSpecFirst);
            String[] split = sizeSpecFirst.split(ActivityHelper.decode(""));
            if (split[0] != null && !split[0].equals("")) {
                layoutParams.width = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(split[0]), activity.getApplicationContext());
            }
            if (split.length > 1 && !split[1].equals("")) {
                layoutParams.height = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(split[1]), activity.getApplicationContext());
            }
        }
        firstButton.setLayoutParams(layoutParams);
    }

    /**
     * Fills only the missing specs, from layoutHeight / 1.5 converted to dp and placed after a
     * decoded prefix. For example, 150 px becomes 100 px before conversion. A spec that is already
     * set is never replaced, so the first computed value persists across calls.
     */
    private void computeSizeSpecs(int layoutHeight) {
        if (sizeSpecFirst == null || sizeSpecFirst.equals("")) {
            sizeSpecFirst = ActivityHelper.decode("") + (int) NFilterUtils.convertPixelsToDp((int) ((double) layoutHeight / 1.5d), activity.getApplicationContext());
        }
        if (sizeSpecSecond == null || sizeSpecSecond.equals("")) {
            sizeSpecSecond = ViewUtils.decodeString("") + (int) NFilterUtils.convertPixelsToDp((int) ((double) layoutHeight / 1.5d), activity.getApplicationContext());
        }
    }

    /**
     * Mirror of setFirstButtonMargins for secondButton and sizeSpecSecond.
     */
    private void setSecondButtonMargins(int leftMargin, int rightMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) secondButton.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        if (sizeSpecSecond != null) {
            NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + sizeSpecSecond);
            String[] split = sizeSpecSecond.split(ViewUtils.decodeString(""));
            if (split[0] != null && !split[0].equals("")) {
                layoutParams.width = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(split[0]), activity.getApplicationContext());
            }
            if (split.length > 1 && !split[1].equals("")) {
                layoutParams.height = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(split[1]), activity.getApplicationContext());
            }
        }
        secondButton.setLayoutParams(layoutParams);
    }

    public static LinearLayout getContainerLayout(SecureInputLayout secureInputLayout) {
        return secureInputLayout.containerLayout;
    }

    /**
     * Hides the keypad wrapper and subtitle and lays both rows out horizontally; 16 is
     * Gravity.CENTER_VERTICAL.
     */
    public void applyCompactLayout() {
        keypadWrapper.setVisibility(View.GONE);
        if (subtitleView != null) {
            subtitleView.setVisibility(View.GONE);
        }
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(16);
        secondRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        secondRowLayout.setGravity(16);
        // Margin and size changes happen only when the keypad is shown; the hiding and orientation
        // above apply in every case.
        if (!isKeypadHidden) {
            setRowMargins(15, -1, -1);
            setRowTopMargin(0);
            // A single field drops its top and right margins and keeps a 10 px left inset. In dual
            // mode, each field instead gets a 5 px gap facing the other, and its height is kept
            // unless sizeSpecImage or fixedHeight overrides it.
            if (!isDualMode) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowLayout.getLayoutParams();
                layoutParams.topMargin = 15;
                rowLayout.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mainEditText.getLayoutParams();
                layoutParams2.leftMargin = 10;
                layoutParams2.rightMargin = 0;
                layoutParams2.topMargin = 0;
                mainEditText.setLayoutParams(layoutParams2);
                LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) topBarLayout.getLayoutParams();
                layoutParams3.topMargin = 0;
                topBarLayout.setLayoutParams(layoutParams3);
            } else {
                applyEditTextLayout(mainEditText, -1, 0, 0, 5);
                applyEditTextLayout(secondEditText, -1, 0, 5, 0);
                setImageTopMargin(imageView, 0);
            }
            setFirstButtonMargins(5, 5);
            setSecondButtonMargins(5, 5);
        }
    }

    /**
     * screenHeight sets the field height to 70 percent, e.g. 1000 becomes 700 px, unless
     * sizeSpecImage or fixedHeight overrides it.
     */
    public void applyPortraitLayout(int screenHeight) {
        if (subtitleView != null) {
            subtitleView.setGravity(8);
        }
        if (isKeypadHidden) {
            return;
        }
        int constInt = 200;
        setImageContainerHeight(65);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        if (!isDualMode) {
            secondRowLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            secondRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        // isFlagA and isFlagB push the single field to one side with a 500 px margin on the other;
        // they are checked before dual mode, so in those cases secondEditText is not positioned.
        if (isFlagA) {
            applyEditTextLayout(mainEditText, (int) ((double) screenHeight * 0.7), 0, 40, 500);
        } else if (isFlagB) {
            applyEditTextLayout(mainEditText, (int) ((double) screenHeight * 0.7), 0, 500, 40);
        } else if (isDualMode) {
            applyEditTextLayout(mainEditText, (int) ((double) screenHeight * 0.7), 0, 200, 10);
            applyEditTextLayout(secondEditText, (int) ((double) screenHeight * 0.7), 0, 10, 200);
            setImageTopMargin(imageView, 0);
        } else {
            applyEditTextLayout(mainEditText, (int) ((double) screenHeight * 0.7), 0, constInt, constInt);
        }
        setTitleMargins(25, 25);
        // The 300 px margin goes on the outer side of each button, and isRightAligned swaps which
        // side that is.
        if (isRightAligned) {
            constInt = 300;
            setFirstButtonMargins(10, constInt);
            setSecondButtonMargins(constInt, 10);
        } else {
            constInt = 300;
            setFirstButtonMargins(constInt, 10);
            setSecondButtonMargins(10, constInt);
        }
    }

    /**
     * titleValue must be non-null because it is compared with equals. Only margin2 is passed on,
     * to the task posted on rootLayout.
     */
    public void applyTitleLayout(String titleValue, int margin1, int margin2) {
        if (subtitleView != null) {
            subtitleView.setGravity(8);
        }
        if (!isKeypadHidden) {
            int topBarBottomMargin = 10;
            int editTextBottomMargin = 20;
            new LinearLayout.LayoutParams(-2, -2);
            // The input field gets weight 1 and topBarLayout weight 2, so the bar takes two thirds
            // of any space that weights distribute.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainEditText.getLayoutParams();
            layoutParams.topMargin = 10;
            // Two decoded strings are compared here: the field's bottom margin drops from 20 to 10
            // when titleValue differs from the first, and the bar's grows from 10 to 20 when it
            // equals the second.
            if (!titleValue.equals(ViewUtils.decodeString(""))) {
                editTextBottomMargin = 10;
            }
            layoutParams.bottomMargin = editTextBottomMargin;
            layoutParams.weight = 1.0f;
            mainEditText.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) topBarLayout.getLayoutParams();
            layoutParams2.topMargin = 10;
            if (titleValue.equals(ActivityHelper.decode(""))) {
                topBarBottomMargin = 20;
            }
            layoutParams2.bottomMargin = topBarBottomMargin;
            layoutParams2.weight = 2.0f;
            topBarLayout.setLayoutParams(layoutParams2);
            // measure(0, 0) uses UNSPECIFIED specs, so getMeasuredHeight returns the natural
            // height before layout. At 160 dpi that height is used whole, otherwise halved, e.g.
            // 96 becomes 48.
            mainEditText.measure(0, 0);
            if (sizeSpecFirst == null || sizeSpecFirst.equals("")) {
                sizeSpecFirst = ViewUtils.decodeString("") + (densityDpi == 160 ? mainEditText.getMeasuredHeight() : (mainEditText.getMeasuredHeight() / 2));
            }
            if (sizeSpecSecond == null || sizeSpecSecond.equals("")) {
                sizeSpecSecond = ActivityHelper.decode("") + (densityDpi == 160 ? mainEditText.getMeasuredHeight() : (mainEditText.getMeasuredHeight() / 2));
            }
            setFirstButtonMargins(10, 10);
            setSecondButtonMargins(10, 10);
            // Posting to rootLayout defers the task until the view's message queue runs it, after
            // the margin changes above are set.
            rootLayout.post(new ShowOverlayTask(this, margin2));
        }
        // These steps run even when the keypad is hidden. A configured backgroundColor is cleared
        // to transparent (0) here, and the rows turn white and horizontal.
        keypadWrapper.setBackgroundResource(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
        if (backgroundColor != null) {
            backgroundLayout.setBackgroundColor(0);
        }
        imageContainer.setVisibility(View.GONE);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setBackgroundColor(Color.WHITE);
        secondRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        secondRowLayout.setBackgroundColor(Color.WHITE);
    }

    @TargetApi(11)
    public void initViews() {
        NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode(""));
        // After the first successful run keypadWrapper is non-null, so later calls return at once
        // and never rebind views or reapply configuration.
        if (keypadWrapper != null) {
            return;
        }
        backgroundLayout = (RelativeLayout) activity.findViewById(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
        // A configured color zeroes another layout's top margin and paints the background;
        // Color.parseColor throws IllegalArgumentException for an unparsable string.
        if (backgroundColor != null && !backgroundColor.equals("")) {
            LinearLayout linearLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            linearLayout.setLayoutParams(layoutParams);
            backgroundLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        // Replacing the params with FrameLayout.LayoutParams of MATCH_PARENT height (-1) assumes
        // the background layout's parent is a FrameLayout.
        if (buttonWidth > 0 && isLargeScreen) {
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(buttonWidth, -1);
            layoutParams2.gravity = layoutGravity;
            layoutParams2.leftMargin = buttonGravity;
            layoutParams2.rightMargin = buttonRightMargin;
            backgroundLayout.setLayoutParams(layoutParams2);
        }
        containerLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
        // getTag is cast to String, so a tag of any other type throws ClassCastException here.
        tagValue = StringUtil.orEmpty((String) containerLayout.getTag());
        NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + tagValue);
        rootLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
        keypadWrapper = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
        rowLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
        secondRowLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
        topBarLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
        titleView = (TextView) activity.findViewById(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
        if (titleColor != null && !titleColor.equals("")) {
            titleView.setTextColor(Color.parseColor(titleColor));
        }
        // titleTextSizeUnit is a TypedValue unit passed to setTextSize(int, float); its default 0
        // means pixels.
        if (titleTextSize != 0) {
            NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + titleTextSize);
            titleView.setTextSize(titleTextSizeUnit, (float) titleTextSize);
        }
        // The subtitle view is looked up only when text is configured; otherwise subtitleView
        // stays null, which is why every layout method null-checks it. 17 is Gravity.CENTER, and
        // the size unit 0 means pixels.
        if (subtitleText != null && !subtitleText.equals("")) {
            subtitleView = (TextView) activity.findViewById(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
            subtitleView.setText(subtitleText);
            subtitleView.setGravity(17);
            subtitleView.setVisibility(View.VISIBLE);
            if (subtitleColor != null && !subtitleColor.equals("")) {
                subtitleView.setTextColor(Color.parseColor(subtitleColor));
            }
            if (subtitleTextSize != 0) {
                subtitleView.setTextSize(0, (float) subtitleTextSize);
            }
        }
        mainEditText = (EditText) activity.findViewById(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
        NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + editTextIdPrefix);
        NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + editTextCount);
        // A failed lookup is swallowed and leaves the container null. Its presence, together with
        // editTextIdPrefix and editTextIdBase, selects one of three input modes.
        LinearLayout linearLayout2 = null;
        try {
            linearLayout2 = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), packageName));
        } catch (Exception e) {
        }
        // Prefix mode (checked first): it hides the single field and collects editTextCount fields
        // named prefix, decoded separator and index. For example, a count of 3 uses suffixes 0, 1
        // and 2, and a missing name leaves a null entry.
        if (linearLayout2 != null && editTextIdPrefix != null && !editTextIdPrefix.equals("")) {
            NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode(""));
            mainEditText.setVisibility(View.GONE);
            linearLayout2.setVisibility(View.VISIBLE);
            ((LinearLayout) activity.findViewById(activity.getResources().getIdentifier(editTextIdPrefix, ViewUtils.decodeString(""), packageName))).setVisibility(View.VISIBLE);
            editTexts = new EditText[editTextCount];
            for (int i = 0; i < editTextCount; i++) {
                editTexts[i] = (EditText) activity.findViewById(activity.getResources().getIdentifier(editTextIdPrefix + ActivityHelper.decode("") + i, ViewUtils.decodeString(""), packageName));
            }
        } else {
            // Single-field mode is used when there is no container, or when neither prefix nor
            // base is set; the container is hidden if it exists.
            if (linearLayout2 == null || editTextIdBase == null || editTextIdBase.equals("")) {
                NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString(""));
                if (linearLayout2 != null) {
                    linearLayout2.setVisibility(View.GONE);
                }
                mainEditText.setVisibility(View.VISIBLE);
                // A non-secure field is made unfocusable with TYPE_NULL input, so no system
                // keyboard can open for it.
                if (!isSecureInput) {
                    NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + isSecureInput);
                    mainEditText.setFocusable(false);
                    mainEditText.setInputType(InputType.TYPE_NULL);
                } else {
                    NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + isSecureInput);
                    mainEditText.setFocusable(true);
                    mainEditText.setClickable(false);
                    handler.postAtFrontOfQueue(new SecureInputHideKeyboardTask(this));
                    mainEditText.setOnTouchListener(new TouchPostListener(this));
                    // Install the selection callback only if the looked-up method exists
                    try {
                        Method setCustomSelectionActionModeCallbackMethod = null;
                        // The loop keeps the last method whose name matches. A
                        // ClassNotFoundException is swallowed, which leaves the field without the
                        // callback.
                        for (Method method : Class.forName(ActivityHelper.decode("")).getMethods()) {
                            if (method.getName().equals(ViewUtils.decodeString(""))) {
                                NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString(""));
                                setCustomSelectionActionModeCallbackMethod = method;
                            }
                        }
                        if (setCustomSelectionActionModeCallbackMethod != null) {
                            NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString(""));
                            mainEditText.setCustomSelectionActionModeCallback(new NoSelectionActionModeCallback(this));
                        } else {
                            Log.w(ActivityHelper.decode(""), ViewUtils.decodeString(""));
                        }
                    } catch (ClassNotFoundException ex4) {
                    }
                }
                // The gravity and text size are applied only when they differ from their defaults;
                // setTextSize(float) interprets the value as sp.
                if (inputGravity != 3) {
                    mainEditText.setGravity(inputGravity);
                }
                if (inputTextSize != 0) {
                    mainEditText.setTextSize((float) inputTextSize);
                }
            } else {
                // Indexed mode: each entry of editTextIndices picks one field by name, with one
                // subtracted, so index 3 uses suffix 2. Every field found gets the same background
                // resource.
                NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + editTextIdBase);
                mainEditText.setVisibility(View.GONE);
                linearLayout2.setVisibility(View.VISIBLE);
                ((LinearLayout) activity.findViewById(activity.getResources().getIdentifier(editTextIdBase, ActivityHelper.decode(""), packageName))).setVisibility(View.VISIBLE);
                editTexts = new EditText[editTextIdCount];
                for (int j = 0; j < editTextIdCount; j++) {
                    NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + editTextIdBase + ViewUtils.decodeString("") + (editTextIndices[j] - 1));
                    editTexts[j] = (EditText) activity.findViewById(activity.getResources().getIdentifier(editTextIdBase + ActivityHelper.decode("") + (editTextIndices[j] - 1), ViewUtils.decodeString(""), packageName));
                    editTexts[j].setBackgroundResource(activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), packageName));
                }
            }
        }
        // imageContainer is resolved in every mode because later steps and setImageContainerHeight
        // use it.
        this.imageContainer = (LinearLayout) this.activity.findViewById(this.activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), this.packageName));
        String[] array65 = null;
        if (this.imageSpec != null && !this.imageSpec.equals("")) {
            NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + this.imageSpec);
            // Field 0 is required as a drawable name; the remaining fields are read only when
            // present.
            final String[] split = this.imageSpec.split(ActivityHelper.decode(""));
            NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + split[0]);
            final ImageView imageView = (ImageView) this.activity.findViewById(this.activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), this.packageName));
            imageView.setVisibility(0);
            // Clearing the container's background lets the image drawable show without the default
            // background behind it.
            this.imageContainer.setBackgroundDrawable(null);
            imageView.setImageResource(this.activity.getResources().getIdentifier(split[0], ViewUtils.decodeString(""), this.packageName));
            if (split.length > 1) {
                NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + split[1]);
                NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + (split.length > 2 ? split[2] : ""));
                final LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) this.imageContainer.getLayoutParams();
                // Field 1 sets both the top and bottom margin in raw pixels. A non-numeric value
                // is logged and leaves the margins unchanged.
                try {
                    layoutParams3.topMargin = (layoutParams3.bottomMargin = Integer.parseInt(split[1]));
                } catch (NumberFormatException ex5) {
                    Log.e(ActivityHelper.decode(""), ViewUtils.decodeString(""));
                }
                this.imageContainer.setLayoutParams(layoutParams3);
                // A non-empty field 2 shows another layout and colors it; an unparsable color
                // throws IllegalArgumentException here.
                if (split.length > 2 && !split[2].equals("")) {
                    final LinearLayout linearLayout4 = (LinearLayout) this.activity.findViewById(this.activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), this.packageName));
                    linearLayout4.setVisibility(0);
                    linearLayout4.setBackgroundColor(Color.parseColor(split[2]));
                }
            }
            // The split fields are kept so the button setup below can read fields 3 and 4.
            array65 = split;
        } else if (this.hasImageLayout) {
            final LinearLayout linearLayout5 = (LinearLayout) this.activity.findViewById(this.activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), this.packageName));
            if (this.hasBitmap && this.bitmap != null) {
                ((ImageView) this.activity.findViewById(this.activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), this.packageName))).setImageBitmap(this.bitmap);
            }
            linearLayout5.setVisibility(0);
            this.imageContainer.setVisibility(8);
        }
        // A configured hint is shown in its text view, and imageContainer is centered (17 is
        // Gravity.CENTER).
        if (this.hintText != null && !this.hintText.equals("")) {
            final TextView textView2 = (TextView) this.activity.findViewById(this.activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), this.packageName));
            textView2.setVisibility(0);
            textView2.setText(this.hintText);
            this.imageContainer.setGravity(17);
        }
        this.firstButton = (ImageButton) this.activity.findViewById(this.activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), this.packageName));
        this.firstButton.setContentDescription(ActivityHelper.decode(""));
        // Field 3 names the button's image and, with a decoded suffix, its background. Any failure
        // is ignored, which keeps the layout's own drawables.
        if (array65 != null && array65.length > 3 && !array65[3].equals("")) {
            try {
                this.firstButton.setImageResource(this.activity.getResources().getIdentifier(array65[3], ViewUtils.decodeString(""), this.packageName));
                this.firstButton.setBackgroundResource(this.activity.getResources().getIdentifier(array65[3] + ActivityHelper.decode(""), ViewUtils.decodeString(""), this.packageName));
            } catch (Exception ex6) {
            }
        }
        this.secondButton = (ImageButton) this.activity.findViewById(this.activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), this.packageName));
        this.secondButton.setContentDescription(ActivityHelper.decode(""));
        // Field 4 does the same for the second button.
        if (array65 != null && array65.length > 4 && !array65[4].equals("")) {
            try {
                this.secondButton.setImageResource(this.activity.getResources().getIdentifier(array65[4], ViewUtils.decodeString(""), this.packageName));
                this.secondButton.setBackgroundResource(this.activity.getResources().getIdentifier(array65[4] + ActivityHelper.decode(""), ViewUtils.decodeString(""), this.packageName));
            } catch (Exception ex7) {
            }
        }
        // Dual mode applies the same gravity, size and secure or non-secure setup to
        // secondEditText, but with PostTouchListener as its touch handler.
        if (this.isDualMode) {
            this.secondEditText = (EditText) this.activity.findViewById(this.activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), this.packageName));
            if (this.inputGravity != 3) {
                this.secondEditText.setGravity(this.inputGravity);
            }
            if (this.inputTextSize != 0) {
                this.secondEditText.setTextSize((float) this.inputTextSize);
            }
            this.secondEditText.setVisibility(0);
            if (!this.isSecureInput) {
                this.secondEditText.setFocusable(false);
                this.secondEditText.setInputType(InputType.TYPE_NULL);
            } else {
                this.secondEditText.setFocusable(true);
                this.secondEditText.setClickable(false);
                this.handler.postAtFrontOfQueue(new SecureInputHideKeyboardTask(this));
                this.secondEditText.setOnTouchListener(new PostTouchListener(this));
                try {
                    Method setCustomSelectionActionModeCallbackMethod2 = null;
                    for (Method method2 : Class.forName(ActivityHelper.decode("")).getMethods()) {
                        if (method2.getName().equals(ViewUtils.decodeString(""))) {
                            NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString(""));
                            setCustomSelectionActionModeCallbackMethod2 = method2;
                        }
                    }
                    if (setCustomSelectionActionModeCallbackMethod2 != null) {
                        NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString(""));
                        this.secondEditText.setCustomSelectionActionModeCallback(new NoSelectionActionModeCallback(this));
                    } else {
                        Log.w(ActivityHelper.decode(""), ViewUtils.decodeString(""));
                    }
                } catch (ClassNotFoundException ex8) {
                }
            }
            // imageView is set only in dual mode, which is the only case in which the layout
            // methods pass it to setImageTopMargin.
            this.imageView = (ImageView) this.activity.findViewById(this.activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), this.packageName));
            this.imageView.setVisibility(0);
            // The early return keeps the dual-mode views visible and skips the hiding below.
            return;
        }
        if (this.secondEditText != null) {
            this.secondEditText.setVisibility(8);
        }
        if (this.imageView != null) {
            this.imageView.setVisibility(8);
        }
    }

    /**
     * Shows the keypad wrapper and subtitle and sets row orientation even when the keypad is
     * hidden. A second row is horizontal only in dual mode.
     */
    public void applyWideLayout(int gridUnit) {
        keypadWrapper.setVisibility(0);
        if (subtitleView != null) {
            subtitleView.setVisibility(0);
        }
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        if (!isDualMode) {
            secondRowLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            secondRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        if (isKeypadHidden) {
            return;
        }
        // Derived from gridUnit: 150 gives a top margin of 30 for topBarLayout and a field height
        // of 100 px, unless a size spec or fixedHeight overrides it.
        setRowTopMargin(gridUnit / 5);
        final int editTextHeight = (int) ((double) gridUnit / 1.5);
        if (!isDualMode) {
            applyEditTextLayout(mainEditText, editTextHeight, 15, 40, 40);
        } else {
            applyEditTextLayout(mainEditText, editTextHeight, 15, 30, 5);
            applyEditTextLayout(secondEditText, editTextHeight, 15, 5, 30);
            setImageTopMargin(imageView, 10);
        }
        // An 80 px margin goes on each button's outer side, and isRightAligned swaps which side
        // that is.
        if (isRightAligned) {
            setFirstButtonMargins(5, 80);
            setSecondButtonMargins(80, 5);
        } else {
            setFirstButtonMargins(80, 5);
            setSecondButtonMargins(5, 80);
        }
        // This runs after the button setters, so a spec it fills takes effect on the next layout
        // call, not this one.
        computeSizeSpecs(gridUnit);
    }

    /**
     * Hides imageContainer and clears the subtitle gravity (0) before the keypad check, so these
     * apply even when it is hidden.
     */
    public void applyHorizontalLayout(int gridUnit) {
        imageContainer.setVisibility(View.GONE);
        if (subtitleView != null) {
            subtitleView.setGravity(0);
        }
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        if (!isDualMode) {
            secondRowLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            secondRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        if (isKeypadHidden) {
            return;
        }
        if (isRightAligned) {
            setFirstButtonMargins(5, 40);
            setSecondButtonMargins(40, 5);
        } else {
            setFirstButtonMargins(40, 5);
            setSecondButtonMargins(5, 40);
        }
        computeSizeSpecs(gridUnit);
        // Only when the container tag matches a decoded value does this layout apply the same
        // field sizing as applyWideLayout, plus 5 px top margins on the field and the bar.
        if (tagValue.equals(ActivityHelper.decode(""))) {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainEditText.getLayoutParams();
            layoutParams.topMargin = 5;
            mainEditText.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) topBarLayout.getLayoutParams();
            layoutParams2.topMargin = 5;
            topBarLayout.setLayoutParams(layoutParams2);
            setRowTopMargin(gridUnit / 5);
            final int editTextHeight = (int) ((double) gridUnit / 1.5);
            if (!isDualMode) {
                applyEditTextLayout(mainEditText, editTextHeight, 15, 40, 40);
            } else {
                applyEditTextLayout(mainEditText, editTextHeight, 15, 30, 5);
                applyEditTextLayout(secondEditText, editTextHeight, 15, 5, 30);
                setImageTopMargin(imageView, 10);
            }
        }
    }

    /**
     * gridUnit drives the field heights: 200 gives 140 px for each dual field and 100 px for a
     * single field.
     */
    public void applyLandscapeLayout(int gridUnit) {
        if (subtitleView != null) {
            subtitleView.setVisibility(0);
        }
        if (isKeypadHidden) {
            return;
        }
        // The 65 px container height is skipped in hasImageLayout mode.
        setImageContainerHeight(65);
        final int editTextHeight = (int) ((float) gridUnit * 0.7f);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        if (!isDualMode) {
            secondRowLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            secondRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        // With either flag set, a named layout gets a left margin of 150 at 160 dpi or 300
        // otherwise, with 20 on the right. The main field keeps its height and gets margins of 30
        // and 290.
        if (isFlagA || isFlagB) {
            int leftMargin;
            if (densityDpi == 160) {
                leftMargin = 150;
            } else {
                leftMargin = 300;
            }
            setLayoutHorizontalMargins(ActivityHelper.decode(""), leftMargin, 20);
            applyEditTextLayout(mainEditText, -1, 0, 30, 290);
        } else if (isDualMode) {
            applyEditTextLayout(mainEditText, editTextHeight, 0, 100, 10);
            applyEditTextLayout(secondEditText, editTextHeight, 0, 10, 100);
            setImageTopMargin(imageView, 0);
        } else {
            // The single field's top margin is left unchanged (-1), while in dual mode it is set
            // to 0.
            applyEditTextLayout(mainEditText, (int) ((double) gridUnit * 0.5), -1, 100, 100);
        }
        setTitleMargins(50, 50);
        // Except at 160 dpi, each call scales the title text by 1.5 in pixels and doubles
        // topBarLayout's top margin. Repeated calls compound, so 20 px text becomes 30, then 45.
        if (densityDpi != 160) {
            titleView.setTextSize(0, (int)(titleView.getTextSize()*1.5));
            setRowTopMargin(((LinearLayout.LayoutParams)topBarLayout.getLayoutParams()).topMargin * 2);
            firstButton.measure(0, 0);
            secondButton.measure(0, 0);
            // The measured pixel width and half the height fill missing specs;
            // setFirstButtonMargins and setSecondButtonMargins then pass both through
            // convertDpToPixel.
            if (sizeSpecFirst == null || sizeSpecFirst.equals("")) {
                sizeSpecFirst = firstButton.getMeasuredWidth() + ViewUtils.decodeString("") + (firstButton.getMeasuredHeight() / 2);
            }
            if (sizeSpecSecond == null || sizeSpecSecond.equals("")) {
                sizeSpecSecond = secondButton.getMeasuredWidth() + ActivityHelper.decode("") + (secondButton.getMeasuredHeight() / 2);
            }
        }
        // A 100 px margin goes on each button's outer side, and isRightAligned swaps which side
        // that is.
        if (isRightAligned) {
            setFirstButtonMargins(10, 100);
            setSecondButtonMargins(100, 10);
        } else {
            setFirstButtonMargins(100, 10);
            setSecondButtonMargins(10, 100);
        }
    }

    /**
     * Restores vertical rows (the second row stays horizontal in dual mode). When the container
     * tag matches a decoded value and the keypad is shown, it sets a 2 px top margin on rowLayout.
     */
    public void resetOrientation() {
        if (subtitleView != null) {
            subtitleView.setGravity(8);
        }
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        if (!isDualMode) {
            secondRowLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            secondRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        if (!isKeypadHidden) {
            if (tagValue.equals(ViewUtils.decodeString(""))) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowLayout.getLayoutParams();
                layoutParams.topMargin = 2;
                rowLayout.setLayoutParams(layoutParams);
            }
        }
    }
}
