/*
 * Configures the input area of a keypad screen: it finds views in the host activity by resource
 * name and package, applies the appearance options held in its public fields, and then rearranges
 * margins, orientations and sizes for one screen arrangement. The expected order is to construct
 * it, set the public fields, call initViews once, and then call one of the layout methods; the
 * layout methods use the view references that initViews fills and would hit null fields if called
 * first. Button and field sizes can come from strings split into dp parts, or are derived from the
 * width a layout method receives. The static accessors pass the activity, handler and root,
 * container and tag layouts to helper objects built with this instance.
 */
package com.melvivio.nfilter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

public class NFilterInputLayout {

    /**
     * Primary input field, looked up in initViews; every layout method sets its margins or size,
     * so it must be resolved before any of them runs.
     */
    public EditText editText;
    private Activity activity = null;
    private String packageName = "";
    /**
     * Second input field, resolved only when isDualInput is set; dual-input layout branches size
     * it alongside editText.
     */
    public EditText editTextSecond = null;
    public ImageButton leftButton = null;
    public ImageButton rightButton = null;
    public TextView labelView = null;
    public String labelColor = null;
    /**
     * Label text size in the unit held by labelTextSizeUnit; 0 leaves the view's own size.
     */
    public int labelTextSize = 0;
    /**
     * TypedValue unit passed with labelTextSize to setTextSize(unit, size); the default 0 equals
     * TypedValue.COMPLEX_UNIT_PX, so sizes are taken as pixels unless changed.
     */
    public int labelTextSizeUnit = 0;
    public TextView messageView = null;
    public String messageText = null;
    public String messageColor = null;
    /**
     * Message text size in pixels; 0 keeps the layout's size.
     */
    public int messageTextSize = 0;
    public TextView captionView = null;
    public String captionText = null;
    private RelativeLayout rootLayout = null;
    private LinearLayout containerLayout = null;
    private LinearLayout tagLayout = null;
    private LinearLayout keypadLayout = null;
    private LinearLayout firstRowLayout = null;
    private LinearLayout secondRowLayout = null;
    private LinearLayout bottomLayout = null;
    private LinearLayout middleLayout = null;
    /**
     * Selects the two-field arrangement: second row horizontal, a second EditText and a separator
     * image shown.
     */
    public boolean isDualInput = false;
    private ImageView separatorView = null;
    /**
     * When set, the layout methods still adjust orientation and visibility but return before
     * changing any margin or size.
     */
    public boolean isFixed = false;
    public String rootBackgroundColor = null;
    /**
     * Spec split by a decoded separator: part 0 is the bottom image resource, part 1 an integer
     * used as top and bottom margin of bottomLayout in pixels, part 2 a color for a margin layout,
     * parts 3 and 4 image resources for the left and right buttons.
     */
    public String bottomImageSpec = null;
    /**
     * Hides bottomLayout and shows a margin layout instead; setBottomHeight does nothing while
     * this is set.
     */
    public boolean bottomHidden = false;
    /**
     * Mirrors the left and right button margins in every layout method.
     */
    public boolean swapMargins = false;
    public boolean useBottomBitmap = false;
    public Bitmap bottomBitmap = null;
    /**
     * Fields of the multi-field arrangement, filled by initViews in place of the single editText;
     * left null when the single field is used.
     */
    public EditText[] inputFields = null;
    /**
     * Passed to setTextSize(float), so it is read in scaled pixels; 0 keeps the default.
     */
    public int inputTextSize = 0;
    /**
     * Height in pixels that applyEditTextLayout uses when editTextSize is null, overriding the
     * height the layout method passes.
     */
    public int fixedHeight = 0;
    public int inputGravity = Gravity.LEFT;
    public String multiFieldPrefix = "";
    public int fieldCount = 0;
    public String indexedFieldPrefix = "";
    public int indexedFieldCount = 0;
    /**
     * One-based positions: initViews subtracts 1 from each entry to build the field resource
     * suffix, and reads the first indexedFieldCount entries.
     */
    public int[] fieldIndices = null;
    /**
     * Chooses between a display-only field (not focusable, no input type) and a focusable one that
     * takes touches through a listener while the soft keyboard is hidden.
     */
    public boolean isInteractive = false;
    /**
     * Tag text of tagLayout, read in initViews; starts as an empty string so the equals checks in
     * applyDefaultLayout and layoutNormal do not fail on null before initViews runs.
     */
    private String tagValue = "";
    /**
     * Created in the constructor, so it posts to the looper of the constructing thread; initViews
     * posts keyboard-hiding tasks to it.
     */
    private Handler handler = new Handler();
    /**
     * Size strings split by a decoded separator into width and height in dp (editTextSize has an
     * optional third part for bottom margin); empty parts keep the current value, and
     * computeButtonSizes, layoutScaled and layoutBackground fill the button sizes only when they
     * are null or empty.
     */
    public String leftButtonSize = null;
    public String rightButtonSize = null;
    public String editTextSize = null;
    public int densityDpi = 0;
    /**
     * Root width in pixels, applied with rootGravity and the root margins only on extra-large
     * screens and only when greater than 0.
     */
    public int rootWidth = 0;
    public int rootLeftMargin = 0;
    public int rootRightMargin = 0;
    public int rootGravity = Gravity.CENTER_HORIZONTAL;
    private boolean isLargeScreen = false;
    public boolean isLargeLayout = false;
    public boolean isAltLayout = false;
    // settings the serial-number activity hands over that no layout step reads
    public int layoutStyle = 0;
    public int inputType = 0;
    public boolean maskEnabled = false;
    public boolean lastNumEnabled = false;
    public boolean isErase = false;
    public boolean forceShuffleFlag = false;
    public String seperator = null;
    public String fieldLabel = null;
    public String plainTitleText = null;
    public String subTitleText = null;
    public String leftButtonText = null;
    public String closeButtonText = null;
    public int screenTheme = 0;
    public int closeBtnLeftMargin = 0;
    public int closeBtnRightMargin = 0;
    public int padding = 1;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException; the
     * display density is cached for the 160 dpi checks in layoutScaled and layoutBackground.
     */
    public NFilterInputLayout(Context context, String packageName) {
        activity = (Activity) context;
        this.packageName = packageName;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;
        Configuration config = context.getResources().getConfiguration();
        // True only for the XLARGE size class; large and smaller screens ignore rootWidth.
        isLargeScreen = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    // Decodes a string whose characters were XORed with two alternating keys, starting from the end.
    public static String decodeString(String encoded) {
        // Walks from the last index down two characters per pass, so the XOR key depends on
        // distance from the end: with length 3, index 2 uses 11, index 1 uses 100 and index 0 uses
        // 11, whether the length is odd or even.
        int len = encoded.length();
        char[] result = new char[len];
        int i = len - 1;
        while (i >= 0) {
            result[i] = (char) (encoded.charAt(i) ^ 11);
            int next = i - 1;
            // Stops once the partner index of a pair falls below 0, which happens on the last pass
            // for odd lengths.
            if (next < 0) break;
            i = next - 1;
            result[next] = (char) (encoded.charAt(next) ^ 100);
        }
        return new String(result);
    }

    private void setMiddleTopMargin(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) middleLayout.getLayoutParams();
        // -1 means keep the current top margin; any other value, including 0, replaces it.
        params.topMargin = (margin == -1) ? params.topMargin : margin;
        middleLayout.setLayoutParams(params);
    }

    /**
     * Unlike the other helpers, -1 is not treated as keep here; both margins are written as given.
     */
    private void setLabelMargins(int top, int bottom) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) labelView.getLayoutParams();
        params.topMargin = top;
        params.bottomMargin = bottom;
        labelView.setLayoutParams(params);
    }

    /**
     * Margins use -1 as keep; the height comes from the first source that applies: editTextSize
     * parts, then fixedHeight, then the height argument unless it is -1.
     */
    private void applyEditTextLayout(EditText editText, int height, int top, int left, int right) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
        params.topMargin = (top == -1) ? params.topMargin : top;
        params.leftMargin = (left == -1) ? params.leftMargin : left;
        params.rightMargin = (right == -1) ? params.rightMargin : right;

        if (editTextSize != null) {
            NFilterLOG.i(ActivityHelper.decode(""), FilterController.decode("") + editTextSize);
            // Each non-empty part is parsed with Integer.parseInt, so a non-numeric part throws
            // NumberFormatException out of the layout method; for parts "200" and "48" the width
            // and height become those dp values converted to pixels and the bottom margin is left
            // alone.
            String[] sizeParts = editTextSize.split(ActivityHelper.decode(""));
            if (sizeParts[0] != null && !sizeParts[0].equals("")) {
                params.width = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(sizeParts[0]), activity.getApplicationContext());
            }
            if (sizeParts.length > 1 && !sizeParts[1].equals("")) {
                params.height = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(sizeParts[1]), activity.getApplicationContext());
            }
            if (sizeParts.length > 2 && !sizeParts[2].equals("")) {
                params.bottomMargin = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(sizeParts[2]), activity.getApplicationContext());
            }
        } else if (fixedHeight != 0) {
            params.height = fixedHeight;
        } else {
            params.height = (height == -1) ? params.height : height;
        }
        editText.setLayoutParams(params);
    }

    private void setImageTopMargin(ImageView imageView, int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.topMargin = (margin == -1) ? params.topMargin : margin;
        imageView.setLayoutParams(params);
    }

    /**
     * Looks the image up by name with a decoded resource type in the host package; a missing view
     * is only logged, and -1 margins keep the existing values.
     */
    private void showImageView(String resName, int leftMargin, int rightMargin) {
        ImageView imageView = (ImageView) activity.findViewById(
                activity.getResources().getIdentifier(resName, FilterController.decode(""), packageName));
        if (imageView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            params.leftMargin = (leftMargin == -1) ? params.leftMargin : leftMargin;
            params.rightMargin = (rightMargin == -1) ? params.rightMargin : rightMargin;
            imageView.setVisibility(View.VISIBLE);
        } else {
            NFilterLOG.i(ActivityHelper.decode(""), resName + FilterController.decode(""));
        }
    }

    /**
     * Height is in pixels; skipped while bottomHidden so the hidden bottom layout keeps its
     * params.
     */
    private void setBottomHeight(int height) {
        if (bottomHidden) return;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        params.height = height;
        bottomLayout.setLayoutParams(params);
    }

    /**
     * Margins are always written; when rightButtonSize is set, its first two parts become width
     * and height in dp converted to pixels, each part applied only if non-empty.
     */
    private void setRightButtonMargins(int left, int right) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
        params.leftMargin = left;
        params.rightMargin = right;
        if (rightButtonSize != null) {
            NFilterLOG.i(FilterController.decode(""), ActivityHelper.decode("") + rightButtonSize);
            String[] sizeParts = rightButtonSize.split(FilterController.decode(""));
            if (sizeParts[0] != null && !sizeParts[0].equals("")) {
                params.width = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(sizeParts[0]), activity.getApplicationContext());
            }
            if (sizeParts.length > 1 && !sizeParts[1].equals("")) {
                params.height = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(sizeParts[1]), activity.getApplicationContext());
            }
        }
        rightButton.setLayoutParams(params);
    }

    private void setFirstRowTopMargin(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstRowLayout.getLayoutParams();
        params.topMargin = (margin == -1) ? params.topMargin : margin;
        firstRowLayout.setLayoutParams(params);
    }

    /**
     * Same as setRightButtonMargins for the left button, using leftButtonSize.
     */
    private void setLeftButtonMargins(int left, int right) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftButton.getLayoutParams();
        params.leftMargin = left;
        params.rightMargin = right;
        if (leftButtonSize != null) {
            NFilterLOG.i(FilterController.decode(""), ActivityHelper.decode("") + leftButtonSize);
            String[] sizeParts = leftButtonSize.split(FilterController.decode(""));
            if (sizeParts[0] != null && !sizeParts[0].equals("")) {
                params.width = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(sizeParts[0]), activity.getApplicationContext());
            }
            if (sizeParts.length > 1 && !sizeParts[1].equals("")) {
                params.height = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(sizeParts[1]), activity.getApplicationContext());
            }
        }
        leftButton.setLayoutParams(params);
    }

    /**
     * Fills only missing sizes, so caller-supplied or earlier values win; the number is width /
     * 1.5 in pixels passed through convertPixelsToDp and truncated, e.g. width 600 passes 400,
     * appended to a decoded prefix that setLeftButtonMargins and setRightButtonMargins later
     * split.
     */
    private void computeButtonSizes(int width) {
        if (leftButtonSize == null || leftButtonSize.equals("")) {
            leftButtonSize = FilterController.decode("") + (int) NFilterUtils.convertPixelsToDp((int) (width / 1.5), activity.getApplicationContext());
        }
        if (rightButtonSize == null || rightButtonSize.equals("")) {
            rightButtonSize = ActivityHelper.decode("") + (int) NFilterUtils.convertPixelsToDp((int) (width / 1.5), activity.getApplicationContext());
        }
    }

    /**
     * Static accessors return private fields of the given instance; the layout fields stay null
     * until initViews has run.
     */
    public static Activity getActivity(NFilterInputLayout layout) {
        return layout.activity;
    }

    public static Handler getHandler(NFilterInputLayout layout) {
        return layout.handler;
    }

    public static LinearLayout getContainerLayout(NFilterInputLayout layout) {
        return layout.containerLayout;
    }

    public static RelativeLayout getRootLayout(NFilterInputLayout layout) {
        return layout.rootLayout;
    }

    public static LinearLayout getTagLayout(NFilterInputLayout layout) {
        return layout.tagLayout;
    }

    /**
     * Requires initViews to have run, since it dereferences both row layouts; the top margin of 2
     * applies only when not fixed and the tag matches a decoded value.
     */
    public void applyDefaultLayout() {
        if (messageView != null) {
            messageView.setGravity(8);
        }
        firstRowLayout.setOrientation(LinearLayout.VERTICAL);
        secondRowLayout.setOrientation(isDualInput ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        if (!isFixed && tagValue.equals(ActivityHelper.decode(""))) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstRowLayout.getLayoutParams();
            params.topMargin = 2;
            firstRowLayout.setLayoutParams(params);
        }
    }

    /**
     * API 11 is the level of setCustomSelectionActionModeCallback, used below for the interactive
     * field.
     */
    @TargetApi(11)
    public void initViews() {
        NFilterLOG.i(ActivityHelper.decode(""), FilterController.decode(""));

        // keypadLayout is assigned partway through this method, so once that point is reached
        // later calls return here and the view lookups and listener setup run only once.
        if (keypadLayout != null) return;

        rootLayout = (RelativeLayout) activity.findViewById(
                activity.getResources().getIdentifier(
                        ActivityHelper.decode(""), FilterController.decode(""),
                        packageName));

        // A root background color also zeroes the top margin of another layout; Color.parseColor
        // throws IllegalArgumentException on an unparsable color string.
        if (rootBackgroundColor != null && !rootBackgroundColor.equals("")) {
            LinearLayout topMarginLayout = (LinearLayout) activity.findViewById(
                    activity.getResources().getIdentifier(
                            ActivityHelper.decode(""), FilterController.decode(""),
                            packageName));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topMarginLayout.getLayoutParams();
            params.topMargin = 0;
            topMarginLayout.setLayoutParams(params);
            rootLayout.setBackgroundColor(Color.parseColor(rootBackgroundColor));
        }

        if (rootWidth > 0 && isLargeScreen) {
            // Replaces the root's params with new FrameLayout params of rootWidth by MATCH_PARENT,
            // so any earlier params on the root are dropped.
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(rootWidth, FrameLayout.LayoutParams.MATCH_PARENT);
            frameParams.gravity = rootGravity;
            frameParams.leftMargin = rootLeftMargin;
            frameParams.rightMargin = rootRightMargin;
            rootLayout.setLayoutParams(frameParams);
        }

        tagLayout = (LinearLayout) activity.findViewById(
                activity.getResources().getIdentifier(
                        ActivityHelper.decode(""), FilterController.decode(""),
                        packageName));
        tagValue = StringUtil.orEmpty((String) tagLayout.getTag());
        NFilterLOG.i(ActivityHelper.decode(""), FilterController.decode("") + tagValue);

        containerLayout = (LinearLayout) activity.findViewById(
                activity.getResources().getIdentifier(ActivityHelper.decode(""), FilterController.decode(""), packageName));

        keypadLayout = (LinearLayout) activity.findViewById(
                activity.getResources().getIdentifier(ActivityHelper.decode(""), FilterController.decode(""), packageName));

        firstRowLayout = (LinearLayout) activity.findViewById(
                activity.getResources().getIdentifier(ActivityHelper.decode(""), FilterController.decode(""), packageName));

        secondRowLayout = (LinearLayout) activity.findViewById(
                activity.getResources().getIdentifier(ActivityHelper.decode(""), FilterController.decode(""), packageName));

        middleLayout = (LinearLayout) activity.findViewById(
                activity.getResources().getIdentifier(ActivityHelper.decode(""), FilterController.decode(""), packageName));

        labelView = (TextView) activity.findViewById(
                activity.getResources().getIdentifier(ActivityHelper.decode(""), FilterController.decode(""), packageName));

        // Empty or null label and message options leave the layout's own values; the message view
        // is resolved and made visible only when messageText is non-empty, so messageView stays
        // null otherwise.
        if (labelColor != null && !labelColor.equals("")) {
            labelView.setTextColor(Color.parseColor(labelColor));
        }

        if (labelTextSize != 0) {
            NFilterLOG.i(ActivityHelper.decode(""), FilterController.decode("") + labelTextSize);
            labelView.setTextSize(labelTextSizeUnit, labelTextSize);
        }

        if (messageText != null && !messageText.equals("")) {
            messageView = (TextView) activity.findViewById(
                    activity.getResources().getIdentifier(ActivityHelper.decode(""), FilterController.decode(""), packageName));
            messageView.setText(messageText);
            messageView.setGravity(Gravity.CENTER);
            messageView.setVisibility(View.VISIBLE);
            if (messageColor != null && !messageColor.equals("")) {
                messageView.setTextColor(Color.parseColor(messageColor));
            }
            if (messageTextSize != 0) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
            }
        }

        editText = (EditText) activity.findViewById(
                activity.getResources().getIdentifier(
                        ActivityHelper.decode(""), FilterController.decode(""), packageName));

        NFilterLOG.i(ActivityHelper.decode(""), FilterController.decode("") + multiFieldPrefix);
        NFilterLOG.i(ActivityHelper.decode(""), FilterController.decode("") + fieldCount);

        // The lookup is wrapped so any exception, such as a failed cast, leaves the container null
        // and selects the single-field branch below.
        LinearLayout multiFieldContainer;
        try {
            multiFieldContainer = (LinearLayout) activity.findViewById(
                    activity.getResources().getIdentifier(
                            ActivityHelper.decode(""), FilterController.decode(""), packageName));
        } catch (Exception e) {
            multiFieldContainer = null;
        }

        // Prefix-based fields: editText is hidden and fields with suffixes 0 to fieldCount - 1
        // after a decoded separator are collected; a lookup that finds nothing leaves a null array
        // entry.
        if (multiFieldContainer != null && multiFieldPrefix != null && !multiFieldPrefix.equals("")) {
            NFilterLOG.i(ActivityHelper.decode(""), FilterController.decode(""));
            editText.setVisibility(View.GONE);
            multiFieldContainer.setVisibility(View.VISIBLE);
            ((LinearLayout) activity.findViewById(
                    activity.getResources().getIdentifier(
                            multiFieldPrefix, ActivityHelper.decode(""), packageName))).setVisibility(View.VISIBLE);
            inputFields = new EditText[fieldCount];
            for (int i = 0; i < fieldCount; i++) {
                inputFields[i] = (EditText) activity.findViewById(
                        activity.getResources().getIdentifier(
                                multiFieldPrefix + FilterController.decode("") + i,
                                ActivityHelper.decode(""), packageName));
            }
        } else if (multiFieldContainer != null && indexedFieldPrefix != null && !indexedFieldPrefix.equals("")) {
            NFilterLOG.i(FilterController.decode(""), ActivityHelper.decode("") + indexedFieldPrefix);
            editText.setVisibility(View.GONE);
            multiFieldContainer.setVisibility(View.VISIBLE);
            ((LinearLayout) activity.findViewById(
                    activity.getResources().getIdentifier(
                            indexedFieldPrefix, FilterController.decode(""), packageName))).setVisibility(View.VISIBLE);
            inputFields = new EditText[indexedFieldCount];
            for (int i = 0; i < indexedFieldCount; i++) {
                NFilterLOG.i(ActivityHelper.decode(""), FilterController.decode("") + indexedFieldPrefix
                        + ActivityHelper.decode("") + (fieldIndices[i] - 1));
                inputFields[i] = (EditText) activity.findViewById(
                        activity.getResources().getIdentifier(
                                indexedFieldPrefix + FilterController.decode("") + (fieldIndices[i] - 1),
                                ActivityHelper.decode(""), packageName));
                inputFields[i].setBackgroundResource(activity.getResources().getIdentifier(
                        FilterController.decode(""),
                        ActivityHelper.decode(""), packageName));
            }
        } else {
            NFilterLOG.i(FilterController.decode(""), ActivityHelper.decode(""));
            if (multiFieldContainer != null) {
                multiFieldContainer.setVisibility(View.GONE);
            }
            editText.setVisibility(EditText.VISIBLE);

            // Display-only mode: without focus and with TYPE_NULL the field takes no input from a
            // keyboard.
            if (!isInteractive) {
                NFilterLOG.i(FilterController.decode(""), ActivityHelper.decode("") + isInteractive);
                editText.setFocusable(false);
                editText.setInputType(EditorInfo.TYPE_NULL);
            } else {
                NFilterLOG.i(FilterController.decode(""), ActivityHelper.decode("") + isInteractive);
                editText.setFocusable(true);
                editText.setClickable(false);
                handler.postAtFrontOfQueue(new HideKeyboardRunnable(this));
                editText.setOnTouchListener(new TouchListener(this));

                // Install the selection callback only if the looked-up class exposes the expected method
                try {
                    // Scans every public method of a class found by a decoded name for a decoded
                    // method name; if the class is missing, the exception is swallowed and neither
                    // the callback nor the warning happens.
                    Method[] methods = Class.forName(FilterController.decode("")).getMethods();

                    Method foundMethod = null;
                    for (Method method : methods) {
                        if (method.getName().equals(ActivityHelper.decode(""))) {
                            NFilterLOG.i(FilterController.decode(""), ActivityHelper.decode(""));
                            foundMethod = method;
                        }
                    }

                    if (foundMethod != null) {
                        NFilterLOG.i(FilterController.decode(""), ActivityHelper.decode(""));
                        editText.setCustomSelectionActionModeCallback(new NoSelectionActionModeCallback(this));
                    } else {
                        Log.w(FilterController.decode(""), ActivityHelper.decode(""));
                    }
                } catch (ClassNotFoundException e) {
                }
            }

            // Gravity and text size are applied only when they differ from the defaults
            // Gravity.LEFT and 0, and only to the single field, not to inputFields.
            if (inputGravity != Gravity.LEFT) {
                editText.setGravity(inputGravity);
            }
            if (inputTextSize != 0) {
                editText.setTextSize(inputTextSize);
            }
        }

        bottomLayout = (LinearLayout) activity.findViewById(
                activity.getResources().getIdentifier(
                        FilterController.decode(""), ActivityHelper.decode(""),
                        packageName));

        // Stays null without a bottom image spec, which skips the button image overrides further
        // down.
        String[] imageSizeParts = null;
        if (bottomImageSpec != null && !bottomImageSpec.equals("")) {
            NFilterLOG.i(FilterController.decode(""), ActivityHelper.decode("") + bottomImageSpec);
            imageSizeParts = bottomImageSpec.split(FilterController.decode(""));
            NFilterLOG.i(ActivityHelper.decode(""), FilterController.decode("") + imageSizeParts[0]);
            NFilterLOG.i(ActivityHelper.decode(""), FilterController.decode("") + imageSizeParts.length);

            ImageView imageView = (ImageView) activity.findViewById(
                    activity.getResources().getIdentifier(ActivityHelper.decode(""), FilterController.decode(""), packageName));
            imageView.setVisibility(View.VISIBLE);
            // The background drawable is cleared so the image view alone shows the bottom graphic.
            bottomLayout.setBackgroundDrawable(null);
            imageView.setImageResource(activity.getResources().getIdentifier(
                    imageSizeParts[0],
                    ActivityHelper.decode(""), packageName));

            if (imageSizeParts.length > 1) {
                NFilterLOG.i(FilterController.decode(""), ActivityHelper.decode("") + imageSizeParts[1]);
                NFilterLOG.i(FilterController.decode(""), ActivityHelper.decode("") + (imageSizeParts.length > 2 ? imageSizeParts[2] : ""));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                try {
                    // The same parsed value becomes both margins, in pixels; a non-numeric part is
                    // logged and the margins keep their earlier values.
                    params.topMargin = params.bottomMargin = Integer.parseInt(imageSizeParts[1]);
                } catch (NumberFormatException e) {
                    Log.e(FilterController.decode(""), ActivityHelper.decode(""));
                }
                bottomLayout.setLayoutParams(params);

                if (imageSizeParts.length > 2 && !imageSizeParts[2].equals("")) {
                    LinearLayout marginLayout = (LinearLayout) activity.findViewById(
                            activity.getResources().getIdentifier(
                                    FilterController.decode(""), ActivityHelper.decode(""),
                                    packageName));
                    marginLayout.setVisibility(View.VISIBLE);
                    marginLayout.setBackgroundColor(Color.parseColor(imageSizeParts[2]));
                }
            }
        } else {
            // Without an image spec and with bottomHidden set, a margin layout replaces
            // bottomLayout, and the bitmap is used only when useBottomBitmap is set and the bitmap
            // is non-null.
            if (bottomHidden) {
                LinearLayout marginLayout = (LinearLayout) activity.findViewById(
                        activity.getResources().getIdentifier(
                                FilterController.decode(""), ActivityHelper.decode(""),
                                packageName));
                if (useBottomBitmap && bottomBitmap != null) {
                    ((ImageView) activity.findViewById(
                            activity.getResources().getIdentifier(
                                    FilterController.decode(""), ActivityHelper.decode(""),
                                    packageName))).setImageBitmap(bottomBitmap);
                }
                marginLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            }
        }

        if (captionText != null && !captionText.equals("")) {
            TextView caption = (TextView) activity.findViewById(
                    activity.getResources().getIdentifier(FilterController.decode(""), ActivityHelper.decode(""), packageName));
            caption.setVisibility(View.VISIBLE);
            caption.setText(captionText);
            bottomLayout.setGravity(Gravity.CENTER);
        }

        leftButton = (ImageButton) activity.findViewById(
                activity.getResources().getIdentifier(FilterController.decode(""), ActivityHelper.decode(""), packageName));
        leftButton.setContentDescription(FilterController.decode(""));

        // Part 3 names the left button image, and the same name plus a decoded suffix names its
        // background; each call is in its own try, so a failure in one still lets the other run.
        if (imageSizeParts != null && imageSizeParts.length > 3 && !imageSizeParts[3].equals("")) {
            try {
                leftButton.setImageResource(activity.getResources().getIdentifier(imageSizeParts[3], ActivityHelper.decode(""), packageName));
            } catch (Exception e) {
            }
            try {
                leftButton.setBackgroundResource(activity.getResources().getIdentifier(
                        imageSizeParts[3] + FilterController.decode(""),
                        ActivityHelper.decode(""), packageName));
            } catch (Exception e) {
            }
        }

        rightButton = (ImageButton) activity.findViewById(
                activity.getResources().getIdentifier(FilterController.decode(""), ActivityHelper.decode(""), packageName));
        rightButton.setContentDescription(FilterController.decode(""));

        // Part 4 is used for the right button in the same way as part 3 for the left.
        if (imageSizeParts != null && imageSizeParts.length > 4 && !imageSizeParts[4].equals("")) {
            try {
                rightButton.setImageResource(activity.getResources().getIdentifier(imageSizeParts[4], ActivityHelper.decode(""), packageName));
            } catch (Exception e) {
            }
            try {
                rightButton.setBackgroundResource(activity.getResources().getIdentifier(
                        imageSizeParts[4] + FilterController.decode(""),
                        ActivityHelper.decode(""), packageName));
            } catch (Exception e) {
            }
        }

        // The second field copies the primary field's gravity, size and interaction mode, but its
        // touches go to SbTouchListener, and it posts a second keyboard-hiding task.
        if (isDualInput) {
            editTextSecond = (EditText) activity.findViewById(
                    activity.getResources().getIdentifier(FilterController.decode(""), ActivityHelper.decode(""), packageName));

            if (inputGravity != Gravity.LEFT) {
                editTextSecond.setGravity(inputGravity);
            }
            if (inputTextSize != 0) {
                editTextSecond.setTextSize(inputTextSize);
            }

            editTextSecond.setVisibility(View.VISIBLE);
            if (!isInteractive) {
                editTextSecond.setFocusable(false);
                editTextSecond.setInputType(EditorInfo.TYPE_NULL);
            } else {
                editTextSecond.setFocusable(true);
                editTextSecond.setClickable(false);
                handler.postAtFrontOfQueue(new HideKeyboardRunnable(this));
                editTextSecond.setOnTouchListener(new SbTouchListener(this));
            }

            separatorView = (ImageView) activity.findViewById(
                    activity.getResources().getIdentifier(FilterController.decode(""), ActivityHelper.decode(""), packageName));
            separatorView.setVisibility(View.VISIBLE);
        } else {
            // Only views already referenced are hidden; when neither field was set they stay as
            // the layout declares them.
            if (editTextSecond != null) {
                editTextSecond.setVisibility(View.GONE);
            }
            if (separatorView != null) {
                separatorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Most margin values here are pixels for the widest arrangement; branch order gives
     * isLargeLayout priority over isAltLayout, then isDualInput, then the single field, and for
     * width 1000 the value (int)(width * 0.7) = 700 is passed as the height argument.
     */
    public void layoutCompact(int width) {
        if (messageView != null) {
            messageView.setGravity(8);
        }
        if (isFixed) return;

        setBottomHeight(65);
        firstRowLayout.setOrientation(LinearLayout.VERTICAL);
        secondRowLayout.setOrientation(isDualInput ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        if (isLargeLayout) {
            // The left margin of 500 and the field's right margin of 500 place the image and the
            // field on opposite sides; isAltLayout mirrors both.
            showImageView(ActivityHelper.decode(""), 500, 1);
            applyEditTextLayout(editText, (int) (width * 0.7), 0, 40, 500);
        } else if (isAltLayout) {
            showImageView(FilterController.decode(""), 1, 500);
            applyEditTextLayout(editText, (int) (width * 0.7), 0, 500, 40);
        } else if (isDualInput) {
            int fieldWidth = (int) (width * 0.7);
            applyEditTextLayout(editText, fieldWidth, 0, 200, 10);
            applyEditTextLayout(editTextSecond, fieldWidth, 0, 10, 200);
            setImageTopMargin(separatorView, 0);
        } else {
            applyEditTextLayout(editText, (int) (width * 0.7), 0, 200, 200);
        }

        setLabelMargins(25, 25);

        // Button margins use 300 on the outer side and 10 on the inner side, mirrored by
        // swapMargins.
        if (swapMargins) {
            setLeftButtonMargins(10, 300);
            setRightButtonMargins(300, 10);
        } else {
            setLeftButtonMargins(300, 10);
            setRightButtonMargins(10, 300);
        }
    }

    /**
     * bottomLayout is hidden and the rows reset before the isFixed return, so these take effect
     * for fixed layouts too.
     */
    public void layoutNormal(int width) {
        bottomLayout.setVisibility(View.GONE);
        if (messageView != null) {
            messageView.setGravity(Gravity.NO_GRAVITY);
        }

        firstRowLayout.setOrientation(LinearLayout.VERTICAL);
        secondRowLayout.setOrientation(isDualInput ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        if (isFixed) return;

        if (swapMargins) {
            setLeftButtonMargins(5, 40);
            setRightButtonMargins(40, 5);
        } else {
            setLeftButtonMargins(40, 5);
            setRightButtonMargins(5, 40);
        }

        // Runs before the tag check so missing button sizes are filled for every non-fixed layout,
        // e.g. width 600 passes 400 to the conversion.
        computeButtonSizes(width);

        // Field and middle margins change only when the tag matches a decoded value; for width 500
        // the middle top margin becomes 100 and (int)(500 / 1.5) = 333 goes to applyEditTextLayout
        // as the height argument.
        if (tagValue.equals(ActivityHelper.decode(""))) {
            LinearLayout.LayoutParams editParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
            editParams.topMargin = 5;
            editText.setLayoutParams(editParams);

            LinearLayout.LayoutParams middleParams = (LinearLayout.LayoutParams) middleLayout.getLayoutParams();
            middleParams.topMargin = 5;
            middleLayout.setLayoutParams(middleParams);

            setMiddleTopMargin(width / 5);

            if (!isDualInput) {
                applyEditTextLayout(editText, (int) (width / 1.5), 15, 40, 40);
            } else {
                int fieldWidth = (int) (width / 1.5);
                applyEditTextLayout(editText, fieldWidth, 15, 30, 5);
                applyEditTextLayout(editTextSecond, fieldWidth, 15, 5, 30);
                setImageTopMargin(separatorView, 10);
            }
        }
    }

    /**
     * The keypad and message are hidden and both rows turn horizontal and vertically centered even
     * when fixed; layoutForWidth undoes the visibility changes.
     */
    public void layoutHorizontal() {
        keypadLayout.setVisibility(View.GONE);
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }

        firstRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstRowLayout.setGravity(Gravity.CENTER_VERTICAL);
        secondRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        secondRowLayout.setGravity(Gravity.CENTER_VERTICAL);

        if (isFixed) return;

        setFirstRowTopMargin(15);
        setMiddleTopMargin(0);

        // The single field sits in the horizontal row with a 10 pixel left margin and no top
        // margin; the dual branch passes -1 heights so applyEditTextLayout keeps their current
        // heights unless editTextSize or fixedHeight applies.
        if (!isDualInput) {
            LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) firstRowLayout.getLayoutParams();
            rowParams.topMargin = 15;
            firstRowLayout.setLayoutParams(rowParams);

            LinearLayout.LayoutParams editParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
            editParams.leftMargin = 10;
            editParams.rightMargin = 0;
            editParams.topMargin = 0;
            editText.setLayoutParams(editParams);

            LinearLayout.LayoutParams middleParams = (LinearLayout.LayoutParams) middleLayout.getLayoutParams();
            middleParams.topMargin = 0;
            middleLayout.setLayoutParams(middleParams);
        } else {
            applyEditTextLayout(editText, -1, 0, 0, 5);
            applyEditTextLayout(editTextSecond, -1, 0, 5, 0);
            setImageTopMargin(separatorView, 0);
        }

        setLeftButtonMargins(5, 5);
        setRightButtonMargins(5, 5);
    }

    /**
     * For width 1000, scaledWidth is 700; the single field gets 350 on tablets and 500 otherwise
     * as the height argument, with -1 keeping its top margin.
     */
    public void layoutScaled(int width) {
        if (messageView != null) {
            messageView.setGravity(Gravity.NO_GRAVITY);
        }
        if (isFixed) return;

        setBottomHeight(65);
        int scaledWidth = (int) (width * 0.7f);

        firstRowLayout.setOrientation(LinearLayout.VERTICAL);
        secondRowLayout.setOrientation(isDualInput ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        if (isLargeLayout || isAltLayout) {
            // At 160 dpi (DisplayMetrics.DENSITY_MEDIUM) the image gets a 150 pixel left margin,
            // otherwise 300.
            showImageView(FilterController.decode(""), densityDpi == 160 ? 150 : 300, 20);
            applyEditTextLayout(editText, -1, 0, 30, 290);
        } else if (isDualInput) {
            applyEditTextLayout(editText, scaledWidth, 0, 100, 10);
            applyEditTextLayout(editTextSecond, scaledWidth, 0, 10, 100);
            setImageTopMargin(separatorView, 0);
        } else {
            if (NFilterUtils.isTablet(activity.getApplicationContext())) {
                applyEditTextLayout(editText, scaledWidth / 2, -1, 100, 100);
            } else {
                applyEditTextLayout(editText, (int) (width * 0.5), -1, 100, 100);
            }
        }

        setLabelMargins(50, 50);

        // Above or below 160 dpi the label size is multiplied by 1.5 and the middle top margin
        // doubled from their current values, so each call scales them again.
        if (densityDpi != 160) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (labelView.getTextSize() * 1.5));
            LinearLayout.LayoutParams middleParams = (LinearLayout.LayoutParams) middleLayout.getLayoutParams();
            setMiddleTopMargin(middleParams.topMargin * 2);

            // measure(0, 0) passes UNSPECIFIED specs so the buttons report their natural size; a
            // missing size string becomes measured width plus a decoded separator plus half the
            // measured height.
            leftButton.measure(0, 0);
            rightButton.measure(0, 0);

            if (leftButtonSize == null || leftButtonSize.equals("")) {
                leftButtonSize = leftButton.getMeasuredWidth()
                        + ActivityHelper.decode("")
                        + leftButton.getMeasuredHeight() / 2;
            }
            if (rightButtonSize == null || rightButtonSize.equals("")) {
                rightButtonSize = rightButton.getMeasuredWidth()
                        + FilterController.decode("")
                        + rightButton.getMeasuredHeight() / 2;
            }
        }

        if (swapMargins) {
            setLeftButtonMargins(10, 100);
            setRightButtonMargins(100, 10);
        } else {
            setLeftButtonMargins(100, 10);
            setRightButtonMargins(10, 100);
        }
    }

    /**
     * Reverses layoutHorizontal by showing the keypad and message; for width 900 the middle top
     * margin becomes 180 and 600 is passed as the field height argument.
     */
    public void layoutForWidth(int width) {
        keypadLayout.setVisibility(View.VISIBLE);
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
        }

        firstRowLayout.setOrientation(LinearLayout.VERTICAL);
        secondRowLayout.setOrientation(isDualInput ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        if (isFixed) return;

        setMiddleTopMargin(width / 5);

        if (!isDualInput) {
            applyEditTextLayout(editText, (int) (width / 1.5), 15, 40, 40);
        } else {
            int fieldWidth = (int) (width / 1.5);
            applyEditTextLayout(editText, fieldWidth, 15, 30, 5);
            applyEditTextLayout(editTextSecond, fieldWidth, 15, 5, 30);
            setImageTopMargin(separatorView, 10);
        }

        if (swapMargins) {
            setLeftButtonMargins(5, 80);
            setRightButtonMargins(80, 5);
        } else {
            setLeftButtonMargins(80, 5);
            setRightButtonMargins(5, 80);
        }

        // Missing button sizes are computed after the margins are applied, so they take effect on
        // the next margin update, not on this one.
        computeButtonSizes(width);
    }

    /**
     * Only layoutParam and position are read; the field and middle bottom margins become 20 only
     * when layoutParam equals their decoded values, and position is handed to LayoutPositionTask.
     */
    public void layoutBackground(String layoutParam, int reserved, int position) {
        if (messageView != null) {
            messageView.setGravity(8);
        }
        if (!isFixed) {
            LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) labelView.getLayoutParams();
            rowParams.topMargin = 0;
            rowParams.bottomMargin = 10;
            labelView.setLayoutParams(rowParams);

            LinearLayout.LayoutParams editParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
            editParams.topMargin = 10;
            editParams.bottomMargin = layoutParam.equals(FilterController.decode("")) ? 20 : 10;
            // Weights 1.0 for the field and 2.0 for the middle layout divide leftover space in
            // their row, replacing any fixed split.
            editParams.weight = 1.0f;
            editText.setLayoutParams(editParams);

            LinearLayout.LayoutParams middleParams = (LinearLayout.LayoutParams) middleLayout.getLayoutParams();
            middleParams.topMargin = 10;
            middleParams.bottomMargin = layoutParam.equals(ActivityHelper.decode("")) ? 20 : 10;
            middleParams.weight = 2.0f;
            middleLayout.setLayoutParams(middleParams);

            // The field is measured unconstrained so its height can size missing button entries:
            // the full height at 160 dpi, half otherwise.
            editText.measure(0, 0);

            if (leftButtonSize == null || leftButtonSize.equals("")) {
                leftButtonSize = FilterController.decode("") + (densityDpi == 160 ? editText.getMeasuredHeight() : editText.getMeasuredHeight() / 2);
            }
            if (rightButtonSize == null || rightButtonSize.equals("")) {
                rightButtonSize = ActivityHelper.decode("") + (densityDpi == 160 ? editText.getMeasuredHeight() : editText.getMeasuredHeight() / 2);
            }

            setLeftButtonMargins(10, 10);
            setRightButtonMargins(10, 10);

            // Posted so the task runs on the UI thread after the current message, once the params
            // set above are queued for layout.
            containerLayout.post(new LayoutPositionTask(this, position));
        }

        // The keypad background, root background reset (0 is transparent) and white rows (-1 is
        // Color.WHITE) apply even when isFixed is set.
        keypadLayout.setBackgroundResource(
                activity.getResources().getIdentifier(FilterController.decode(""), ActivityHelper.decode(""), packageName));

        if (rootBackgroundColor != null) {
            rootLayout.setBackgroundColor(0);
        }

        bottomLayout.setVisibility(View.GONE);
        firstRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstRowLayout.setBackgroundColor(-1);
        secondRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        secondRowLayout.setBackgroundColor(-1);
    }
}
