/*
 * Builds and styles an input panel inside the hosting activity from layout views it finds by
 * resource name in resPackage, driven by public fields that are set before binding. requestBind
 * posts MSG_SETUP to handler. handleMessage then runs bindViews, which looks the views up once and
 * posts MSG_APPLY. applyViews then sets colours, text sizes and icon and button images, and ends
 * by sending message 5 to the activity's own handler. The public layout methods rearrange margins
 * and sizes for different screen modes, and they need bindViews to have run first because they use
 * the views it stores. Button and input sizes come from the widthSpec, heightSpec and sizeSpec
 * strings, which some layout methods fill in when they are empty.
 */
package com.melvivio.nfilter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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

public class SecureEditView implements MessageHandler {

    /**
     * Message codes that handleMessage dispatches: setup binds the views, apply styles them, and
     * show reveals the container that applyViews left invisible.
     */
    private static final int MSG_SETUP = 6;
    private static final int MSG_APPLY = 7;
    private static final int MSG_SHOW = 8;

    public Handler handler = null;

    /**
     * Screen density read in the constructor; 160, the medium-density baseline, selects the
     * unscaled branches in showPrompt and layoutForHeight.
     */
    private int densityDpi = 0;
    /**
     * Tag string of the wrapper view, read in both bindViews and applyViews; layoutCompactMode and
     * resetTopMargin compare it with a decoded value to choose an extra layout.
     */
    private String tagValue = "";
    private Activity activity = null;
    private String resPackage = "";
    /**
     * Action row top margin as it was at bind time; layoutForHeight doubles it on screens that are
     * not 160 dpi, e.g. 20 becomes 40.
     */
    private int savedTopMargin = 0;

    /**
     * Optional views: bindViews looks each one up only when its matching setting is non-empty or
     * enabled, so applyViews must test the same conditions before touching them.
     */
    private LinearLayout tintLayout = null;
    private ImageView backgroundView = null;
    private ImageView iconImage = null;
    private LinearLayout secondaryLayout = null;
    private LinearLayout imageLayout = null;
    private ImageView bitmapView = null;
    private TextView descriptionView = null;

    public int rootId = 0;
    public TextView titleView = null;
    public String title = null;
    public String titleColor = null;
    public int titleTextSize = 0;

    /**
     * Applied in applyViews only when panelWidth is positive and the screen is extra-large; the
     * margins and gravity go on new FrameLayout params for the container.
     */
    public int panelWidth = 0;
    public int panelLeftMargin = 0;
    public int panelRightMargin = 0;
    public int panelGravity = Gravity.CENTER_HORIZONTAL;
    private boolean isXLarge = false;

    private LinearLayout headerLayout = null;
    private RelativeLayout wrapper = null;
    private RelativeLayout container = null;
    private LinearLayout contentLayout = null;
    private LinearLayout buttonRow = null;
    private LinearLayout bottomLayout = null;
    private LinearLayout actionRow = null;

    public ImageButton clearButton = null;
    public TextView label = null;
    public EditText inputField = null;
    public ImageButton toggleButton = null;
    public ImageView imageView = null;

    /**
     * Label text size in pixels captured at bind time, the base for the 1.5x scaling in
     * layoutForHeight.
     */
    private float defaultTextSize = 0.0F;

    public String description = null;
    /**
     * When true, the layout methods skip their margin and size changes and keep only the
     * visibility, orientation and colour changes.
     */
    public boolean isFixed = false;
    public String textColor = null;
    public String backgroundColor = null;
    public String secondaryColor = null;
    /**
     * Parts are separated by a decoded separator and read in applyViews: part 0 names the icon
     * image, 1 holds an integer top and bottom margin for bottomLayout, 2 a colour for
     * secondaryLayout, and 3 and 4 the image names for the clear and toggle buttons.
     */
    public String iconSpec = null;
    public boolean useImage = false;
    /**
     * Mirrors the clear and toggle button margins in each layout mode, putting the large gap on
     * the other side.
     */
    public boolean swapMargins = false;
    public boolean hasBitmap = false;
    public Bitmap bitmap = null;
    /**
     * Applied to the label in textSizeUnit, a TypedValue unit such as COMPLEX_UNIT_PX; zero keeps
     * the layout's size.
     */
    public int textSize = 0;
    public int textSizeUnit = 0;
    /**
     * Goes through EditText.setTextSize(float), so the value is read as scaled pixels.
     */
    public int editTextSize = 0;
    /**
     * Input height in pixels that layoutInput uses when sizeSpec is null; zero falls through to
     * the height the caller passes.
     */
    public int fixedHeight = 0;
    /**
     * Applied to the input only when it differs from Gravity.LEFT.
     */
    public int inputGravity = Gravity.LEFT;
    public boolean editable = false;
    /**
     * Size strings split on a decoded separator into dp values: widthSpec sizes clearButton,
     * heightSpec sizes toggleButton, and sizeSpec gives inputField's width, height and bottom
     * margin. initSizes, showPrompt or layoutForHeight fill widthSpec and heightSpec when they are
     * empty.
     */
    public String widthSpec = null;
    public String heightSpec = null;
    public String sizeSpec = null;

    /**
     * The context must be an Activity, since it is cast directly, used for every view lookup, and
     * cast to NFilterChar in applyViews.
     */
    public SecureEditView(Context activityContext, String packageName) {
        activity = (Activity) activityContext;
        resPackage = packageName;

        DisplayMetrics metrics = new DisplayMetrics();
        (activity.getWindowManager().getDefaultDisplay()).getMetrics(metrics);
        densityDpi = metrics.densityDpi;
        activity.getWindowManager().getDefaultDisplay().getHeight();

        if (densityDpi != 160) {
            getSystemBarHeight();
        }

        // Masks the screen-size bits of screenLayout; 4 is the extra-large size class, the only
        // case where panelWidth is applied.
        int screenSize = activityContext.getResources().getConfiguration().screenLayout & 0xf;
        isXLarge = (screenSize == 4);

        // The setup and apply messages are sent through this handler, which is built around this
        // instance as its MessageHandler.
        handler = new WeakMessageHandler(this);
    }

    /**
     * Looks up a dimension by decoded name, type and package and returns it in pixels, or 0 when
     * getIdentifier returns 0 because no such resource exists.
     */
    private int getSystemBarHeight() {
        int result = 0;
        int resId = activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), ViewUtils.decodeString(""));
        if (resId > 0)
            result = activity.getResources().getDimensionPixelSize(resId);
        return result;
    }

    /**
     * Static accessors that give code holding an instance its private activity, header layout and
     * container.
     */
    public static Activity getActivity(SecureEditView captured) {
        return captured.activity;
    }

    public static LinearLayout getHeaderLayout(SecureEditView captured) {
        return captured.headerLayout;
    }

    public static RelativeLayout getContainer(SecureEditView captured) {
        return captured.container;
    }

    /**
     * Runs on MSG_APPLY after bindViews. Any exception, such as Color.parseColor rejecting a
     * malformed colour string, stops the method at that point and is printed by handleMessage, so
     * the remaining styling and the closing message 5 are skipped.
     */
    private void applyViews() {
        NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode(""));

        // The container stays invisible while it is being styled; showContainer makes it visible
        // on MSG_SHOW.
        container.setVisibility(View.INVISIBLE);

        // backgroundView exists only when backgroundColor was non-empty at bind time, so the
        // colour can be parsed here; the image is hidden and a plain colour fill takes its place.
        if (backgroundView != null) {
            backgroundView.setVisibility(View.GONE);
            container.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        if (tintLayout != null) {
            tintLayout.setBackgroundColor(Color.parseColor(secondaryColor));
        }

        tagValue = StringUtil.orEmpty((String) wrapper.getTag());
        NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + tagValue);

        // Replaces the container's params with a fixed-width panel that fills the height, only on
        // extra-large screens.
        if (panelWidth > 0 && isXLarge) {
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(panelWidth, FrameLayout.LayoutParams.MATCH_PARENT);
            containerParams.gravity = panelGravity;
            containerParams.leftMargin = panelLeftMargin;
            containerParams.rightMargin = panelRightMargin;
            container.setLayoutParams(containerParams);
        }

        if (textColor != null && !textColor.equals("")) {
            label.setTextColor(Color.parseColor(textColor));
        }

        if (textSize != 0) {
            NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + textSize + ViewUtils.decodeString("") + textSizeUnit);
            label.setTextSize(textSizeUnit, textSize);
        }

        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            if (titleColor != null && !titleColor.equals("")) {
                titleView.setTextColor(Color.parseColor(titleColor));
            }
            if (titleTextSize != 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }
        }

        // With editing off, the field cannot take focus and TYPE_NULL gives it no text input type.
        if (editable == false) {
            inputField.setFocusable(false);
            inputField.setInputType(InputType.TYPE_NULL);
        } else {
            NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + editable);
            inputField.setCursorVisible(true);
            inputField.setFocusable(true);
            inputField.requestFocus();
            inputField.setClickable(false);
            // Posting at the front of the queue makes the keyboard-hiding task run before other
            // pending messages, right after requestFocus.
            handler.postAtFrontOfQueue(new SecureEditHideKeyboardTask(this));
            inputField.setOnTouchListener(new PostTouchListener2(this));

            // Only install the selection callback when the looked-up method exists
            try {
                // Scans the public methods of the decoded class; if several share the name the
                // last one is kept, though only whether one exists matters. A missing class is
                // swallowed and leaves the default selection behaviour.
                Method[] methods = Class.forName(ActivityHelper.decode("")).getMethods();
                Method selected = null;
                for (Method m : methods) {
                    if (m.getName().equals(ViewUtils.decodeString(""))) {
                        NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString(""));
                        selected = m;
                    }
                }
                if (selected != null) {
                    NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString(""));
                    inputField.setCustomSelectionActionModeCallback(new NoSelectionActionModeCallback(this));
                } else {
                    Log.w(ActivityHelper.decode(""), ViewUtils.decodeString(""));
                }
            } catch (ClassNotFoundException ignored) {
            }
        }

        if (inputGravity != Gravity.LEFT) {
            inputField.setGravity(inputGravity);
        }
        if (editTextSize != 0) {
            inputField.setTextSize(editTextSize);
        }
        inputField.invalidate();

        String[] parts = null;
        // With no icon spec and useImage set, imageLayout replaces bottomLayout; a supplied bitmap
        // takes precedence over the named resource, and exceptions from the lookup are ignored.
        if (iconSpec == null || iconSpec.equals("")) {
            if (useImage) {
                if (hasBitmap) {
                    try {
                        if (bitmap != null) {
                            bitmapView.setImageBitmap(bitmap);
                        } else {
                            int id = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
                            bitmapView.setBackgroundResource(id);
                        }
                    } catch (Exception ignored) {
                    }
                }
                imageLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + iconSpec);
            // bindViews splits the same string with the same separator, so the views it found line
            // up with these parts.
            parts = iconSpec.split(ActivityHelper.decode(""));
            NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + parts[0]);
            iconImage.setVisibility(View.VISIBLE);
            // Resource 0 removes bottomLayout's background before the icon is set.
            bottomLayout.setBackgroundResource(0);
            iconImage.setImageResource(activity.getResources().getIdentifier(parts[0], ViewUtils.decodeString(""), resPackage));
            if (parts.length > 1) {
                NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + parts[1]);
                NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + (parts.length > 2 ? parts[2] : ""));
                // parts[1] is parsed into both margins, e.g. 12 gives 12 px top and bottom; a
                // value that is not a number is logged and the existing margins are written back
                // unchanged.
                LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                try {
                    bottomParams.topMargin = Integer.parseInt(parts[1]);
                    bottomParams.bottomMargin = Integer.parseInt(parts[1]);
                } catch (NumberFormatException nfe) {
                    Log.e(ActivityHelper.decode(""), ViewUtils.decodeString(""));
                }
                bottomLayout.setLayoutParams(bottomParams);
                // secondaryLayout was found in bindViews under this same condition, so it is
                // non-null here.
                if (parts.length > 2 && !parts[2].equals("")) {
                    secondaryLayout.setVisibility(View.VISIBLE);
                    secondaryLayout.setBackgroundColor(Color.parseColor(parts[2]));
                }
            }
        }

        // A description shows its text view and centres the bottom layout's contents.
        if (description != null && !description.equals("")) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
            bottomLayout.setGravity(Gravity.CENTER);
        }

        // Content descriptions are set even without an icon spec; custom images need parts[3] for
        // the clear button or parts[4] for the toggle button.
        clearButton.setContentDescription(ActivityHelper.decode(""));
        // The image uses the name as given and the background uses the name plus a decoded suffix;
        // each lookup has its own try, so a failure in one does not block the other.
        if (parts != null && parts.length > 3 && !parts[3].equals("")) {
            try {
                int id = activity.getResources().getIdentifier(parts[3], ViewUtils.decodeString(""), resPackage);
                clearButton.setImageResource(id);
            } catch (Exception ignored) {
            }
            try {
                String res = parts[3] + ActivityHelper.decode("");
                int id = activity.getResources().getIdentifier(res, ViewUtils.decodeString(""), resPackage);
                clearButton.setBackgroundResource(id);
            } catch (Exception ignored) {
            }
        }

        toggleButton.setContentDescription(ActivityHelper.decode(""));
        if (parts != null && parts.length > 4 && !parts[4].equals("")) {
            try {
                int id = activity.getResources().getIdentifier(parts[4], ViewUtils.decodeString(""), resPackage);
                toggleButton.setImageResource(id);
            } catch (Exception ignored) {
            }
            try {
                String res = parts[4] + ActivityHelper.decode("");
                int id = activity.getResources().getIdentifier(res, ViewUtils.decodeString(""), resPackage);
                toggleButton.setBackgroundResource(id);
            } catch (Exception ignored) {
            }
        }

        // Sends code 5 to the activity's handler once styling is done; this needs the activity to
        // be an NFilterChar, and any failure is only printed.
        try {
            ((NFilterChar) this.activity).handler.sendEmptyMessage(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills only empty button specs, from a decoded prefix plus screenHeight / 1.2 converted to dp
     * by NFilterUtils; e.g. 1200 gives 1000 px before conversion. Specs that are already set stay
     * as they are.
     */
    private void initSizes(int screenHeight) {
        if (widthSpec == null || widthSpec.equals("")) {
            widthSpec = ActivityHelper.decode("") + (int) NFilterUtils.convertPixelsToDp((int) ((double) screenHeight / 1.2), activity.getApplicationContext());
        }
        if (heightSpec == null || heightSpec.equals("")) {
            heightSpec = ViewUtils.decodeString("") + (int) NFilterUtils.convertPixelsToDp((int) ((double) screenHeight / 1.2), activity.getApplicationContext());
        }
    }

    /**
     * Sets clearButton's side margins in pixels and, when widthSpec is set, its width and height
     * from the dp values in the spec's first two parts. An empty first part or a missing second
     * part leaves that dimension unchanged; a non-numeric part throws NumberFormatException to the
     * caller.
     */
    private void setClearButtonMargins(int left, int right) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) clearButton.getLayoutParams();
        params.leftMargin = left;
        params.rightMargin = right;
        NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + params.leftMargin + ViewUtils.decodeString("") + params.rightMargin);
        if (widthSpec != null) {
            NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + widthSpec);
            String[] dims = widthSpec.split(ActivityHelper.decode(""));
            if (dims[0] != null && !dims[0].equals("")) {
                params.width = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(dims[0]), activity.getApplicationContext());
            }
            if (dims.length > 1 && !dims[1].equals("")) {
                params.height = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(dims[1]), activity.getApplicationContext());
            }
        }
        clearButton.setLayoutParams(params);
    }

    /**
     * -1 for t, left or right keeps the current margin. Height comes from sizeSpec first, then
     * fixedHeight, then h. E.g. layoutInput(field, 500, -1, 100, 100) keeps the top margin and
     * sets 100 px side margins, and with no sizeSpec and fixedHeight 0 it sets a 500 px height.
     */
    private void layoutInput(EditText input, int h, int t, int left, int right) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) input.getLayoutParams();
        params.topMargin = t == -1 ? params.topMargin : t;
        params.leftMargin = left == -1 ? params.leftMargin : left;
        params.rightMargin = right == -1 ? params.rightMargin : right;
        if (sizeSpec != null) {
            NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + sizeSpec);
            String[] dims = sizeSpec.split(ActivityHelper.decode(""));
            if (dims[0] != null && !dims[0].equals(""))
                params.width = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(dims[0]), activity.getApplicationContext());
            if (dims.length > 1 && !dims[1].equals(""))
                params.height = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(dims[1]), activity.getApplicationContext());
            if (dims.length > 2 && !dims[2].equals(""))
                params.bottomMargin = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(dims[2]), activity.getApplicationContext());
        } else if (fixedHeight != 0) {
            params.height = fixedHeight;
        } else {
            params.height = h == -1 ? params.height : h;
        }
        input.setLayoutParams(params);
    }

    /**
     * Binds only once: a non-null contentLayout marks the views as bound, and later MSG_SETUP
     * messages return at once. It ends by posting MSG_APPLY, so styling runs only after binding
     * has succeeded.
     */
    private void bindViews() {
        if (contentLayout != null) {
            return;
        }
        int bgResId, headerResId, contentResId, buttonRowResId, actionResId;
        container = (RelativeLayout) activity.findViewById(activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage));
        rootId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
        // backgroundView and tintLayout are looked up only when their colours are set; applyViews
        // then tests the views for null rather than the strings.
        if (backgroundColor != null && !backgroundColor.equals("")) {
            bgResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
            backgroundView = (ImageView) activity.findViewById(bgResId);
        }
        if (secondaryColor != null && !secondaryColor.equals("")) {
            tintLayout = (LinearLayout) activity.findViewById(rootId);
        }
        wrapper = (RelativeLayout) activity.findViewById(activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage));
        tagValue = StringUtil.orEmpty((String) wrapper.getTag());
        headerResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
        headerLayout = (LinearLayout) activity.findViewById(headerResId);
        contentResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
        contentLayout = (LinearLayout) activity.findViewById(contentResId);
        buttonRowResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
        buttonRow = (LinearLayout) activity.findViewById(buttonRowResId);
        actionResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
        actionRow = (LinearLayout) activity.findViewById(actionResId);
        // The action row's top margin is saved here, before any layout method changes it, for use
        // in layoutForHeight.
        LinearLayout.LayoutParams actionRowParams = (LinearLayout.LayoutParams) actionRow.getLayoutParams();
        savedTopMargin = actionRowParams.topMargin;
        label = (TextView) activity.findViewById(activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage));
        defaultTextSize = label.getTextSize();
        if (title != null && !title.equals("")) {
            titleView = (TextView) activity.findViewById(activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage));
        }
        inputField = (EditText) activity.findViewById(activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage));
        int bottomResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
        bottomLayout = (LinearLayout) activity.findViewById(bottomResId);
        // The icon lookups follow the same spec parts as applyViews; the icon image is set here
        // and set again in applyViews.
        if (iconSpec != null && !iconSpec.equals("")) {
            String[] tokens = iconSpec.split(ActivityHelper.decode(""));
            int iconResId = activity.getResources().getIdentifier(ViewUtils.decodeString(""), ActivityHelper.decode(""), resPackage);
            iconImage = (ImageView) activity.findViewById(iconResId);
            iconImage.setImageResource(activity.getResources().getIdentifier(tokens[0], ViewUtils.decodeString(""), resPackage));
            if (tokens.length > 2 && !tokens[2].equals("")) {
                int secResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
                secondaryLayout = (LinearLayout) activity.findViewById(secResId);
            }
        } else if (useImage) {
            int imgResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
            imageLayout = (LinearLayout) activity.findViewById(imgResId);
            if (hasBitmap) {
                int bitResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
                bitmapView = (ImageView) activity.findViewById(bitResId);
            }
        }
        if (description != null && !description.equals("")) {
            int descResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
            descriptionView = (TextView) activity.findViewById(descResId);
        }
        int clearResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
        clearButton = (ImageButton) activity.findViewById(clearResId);
        int toggleResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
        toggleButton = (ImageButton) activity.findViewById(toggleResId);
        handler.sendEmptyMessage(MSG_APPLY);
    }

    /**
     * Sets actionRow's top margin; -1 keeps the current value.
     */
    private void setHeaderTopMargin(int top) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionRow.getLayoutParams();
        params.topMargin = top == -1 ? params.topMargin : top;
        actionRow.setLayoutParams(params);
    }

    /**
     * Works like setClearButtonMargins but for toggleButton, and takes its size from heightSpec.
     */
    private void setActionButtonMargins(int left, int right) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toggleButton.getLayoutParams();
        params.leftMargin = left;
        params.rightMargin = right;
        NFilterLOG.i(ViewUtils.decodeString(""), ActivityHelper.decode("") + params.leftMargin + ViewUtils.decodeString("") + params.rightMargin);
        if (heightSpec != null) {
            NFilterLOG.i(ActivityHelper.decode(""), ViewUtils.decodeString("") + heightSpec);
            String[] dims = heightSpec.split(ActivityHelper.decode(""));
            if (dims[0] != null && !dims[0].equals(""))
                params.width = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(dims[0]), activity.getApplicationContext());
            if (dims.length > 1 && !dims[1].equals(""))
                params.height = (int) NFilterUtils.convertDpToPixel(Integer.parseInt(dims[1]), activity.getApplicationContext());
        }
        toggleButton.setLayoutParams(params);
    }

    private void showContainer() {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Posts MSG_SETUP instead of binding directly, so the view lookup happens when the handler
     * processes the message.
     */
    @TargetApi(11)
    public void requestBind() {
        handler.sendEmptyMessage(MSG_SETUP);
    }

    /**
     * Shows the content in a vertical layout. Unless isFixed, actionRow's top margin becomes
     * screenHeight/5 and the input gets a height of screenHeight/1.2 with a 15 px top and 40 px
     * side margins; e.g. 1000 gives 200 and 833. Button sizes are read from the specs before
     * initSizes fills empty ones, so freshly filled specs take effect on the next layout call.
     */
    public void layoutWithWidth(int screenHeight) {
        contentLayout.setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setGravity(Gravity.CENTER);
        }
        buttonRow.setOrientation(LinearLayout.VERTICAL);
        if (!isFixed) {
            int top = (int) ((double) screenHeight / 5.0D);
            setHeaderTopMargin(top);
            layoutInput(inputField, (int) ((double) screenHeight / 1.2), 15, 40, 40);
            if (swapMargins) {
                setClearButtonMargins(5, 80);
                setActionButtonMargins(80, 5);
            } else {
                setClearButtonMargins(80, 5);
                setActionButtonMargins(5, 80);
            }
            initSizes(screenHeight);
        }
    }

    /**
     * Each case catches and prints its own exceptions, so a failed step goes no further than the
     * handler; unknown codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SETUP:
                try {
                    bindViews();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case MSG_APPLY:
                try {
                    applyViews();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case MSG_SHOW:
                try {
                    showContainer();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Switches to a horizontal row on a white background. It hides the title, the background image
     * and the bottom layout, and makes the container transparent when a background colour was set.
     */
    public void showPrompt(String type, int pos, int rowHeight) {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        int bgResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
        ((ImageView) activity.findViewById(bgResId)).setVisibility(View.GONE);
        if (backgroundColor != null) {
            container.setBackgroundColor(Color.TRANSPARENT);
        }
        // Gives the input weight 1 and the action row weight 2; bottom margins are 20 px when type
        // matches a decoded value and 10 px otherwise.
        if (!isFixed) {
            LinearLayout.LayoutParams autoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams inputParams = (LinearLayout.LayoutParams) inputField.getLayoutParams();
            inputParams.topMargin = 10;
            inputParams.bottomMargin = type.equals(ActivityHelper.decode("")) ? 20 : 10;
            inputParams.weight = 1.0f;
            inputField.setLayoutParams(inputParams);

            LinearLayout.LayoutParams actionParams = (LinearLayout.LayoutParams) actionRow.getLayoutParams();
            actionParams.topMargin = 10;
            actionParams.bottomMargin = type.equals(ViewUtils.decodeString("")) ? 20 : 10;
            actionParams.weight = 2.0f;
            actionRow.setLayoutParams(actionParams);

            // measure(0, 0) passes UNSPECIFIED specs, so the field reports its natural height.
            // Default button specs use the full height at 160 dpi and half of it otherwise, e.g.
            // 96 px gives 48.
            inputField.measure(0, 0);
            if (widthSpec == null || widthSpec.equals("")) {
                widthSpec = ActivityHelper.decode("");
                widthSpec = densityDpi == 160 ? widthSpec + inputField.getMeasuredHeight() : widthSpec + (inputField.getMeasuredHeight() / 2);
            }
            if (heightSpec == null || heightSpec.equals("")) {
                heightSpec = ViewUtils.decodeString("");
                heightSpec = densityDpi == 160 ? heightSpec + inputField.getMeasuredHeight() : heightSpec + (inputField.getMeasuredHeight() / 2);
            }
            setClearButtonMargins(10, 10);
            setActionButtonMargins(10, 10);
            // ShowLayoutRunnable is posted to the header view, so it runs later on the UI thread
            // with rowHeight.
            headerLayout.post(new ShowLayoutRunnable(this, rowHeight));
        }
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setBackgroundColor(Color.WHITE);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        int contentBgResId = activity.getResources().getIdentifier(ActivityHelper.decode(""), ViewUtils.decodeString(""), resPackage);
        contentLayout.setBackgroundResource(contentBgResId);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Collapses the content layout and the title and lays the button row out horizontally. Unless
     * isFixed, it sets the row's top margin to 15 px and gives the input a 10 px left margin with
     * zero right and top margins.
     */
    public void hideContent() {
        contentLayout.setVisibility(View.GONE);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        if (!isFixed) {
            LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) buttonRow.getLayoutParams();
            rowParams.topMargin = 15;
            buttonRow.setLayoutParams(rowParams);
            LinearLayout.LayoutParams inputParams = (LinearLayout.LayoutParams) inputField.getLayoutParams();
            inputParams.leftMargin = 10;
            inputParams.rightMargin = 0;
            inputParams.topMargin = 0;
            inputField.setLayoutParams(inputParams);
            LinearLayout.LayoutParams actionParams = (LinearLayout.LayoutParams) actionRow.getLayoutParams();
            actionParams.topMargin = 0;
            actionRow.setLayoutParams(actionParams);
        }
    }

    /**
     * Without an image, bottomLayout is fixed at 65 px. The input gets half the screen height and
     * 100 px side margins with its top margin kept, and the label gets 50 px top and bottom
     * margins.
     */
    public void layoutForHeight(int screenHeight) {
        if (isFixed) {
            return;
        }
        int layoutHeight;
        LinearLayout.LayoutParams contentParams;
        if (!useImage) {
            layoutHeight = 65;
            contentParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
            contentParams.height = layoutHeight;
            bottomLayout.setLayoutParams(contentParams);
            layoutInput(inputField, (int) ((double) screenHeight * 0.5), -1, 100, 100);
        } else {
            layoutInput(inputField, (int) ((double) screenHeight * 0.5), -1, 100, 100);
        }
        contentParams = (LinearLayout.LayoutParams) label.getLayoutParams();
        contentParams.topMargin = 50;
        contentParams.bottomMargin = 50;
        label.setLayoutParams(contentParams);
        // Off 160 dpi, the label grows to 1.5x its bound size (e.g. 32 px to 48 px) and
        // actionRow's top margin doubles the saved value. Empty specs default to each button's
        // measured width and half its measured height.
        if (densityDpi != 160) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) defaultTextSize * 1.5));
            int headerTop = savedTopMargin * 2;
            setHeaderTopMargin(headerTop);
            clearButton.measure(0, 0);
            toggleButton.measure(0, 0);
            if (widthSpec == null || widthSpec.equals("")) {
                widthSpec = clearButton.getMeasuredWidth() + ActivityHelper.decode("") + (clearButton.getMeasuredHeight() / 2);
            }
            if (heightSpec == null || heightSpec.equals("")) {
                heightSpec = toggleButton.getMeasuredWidth() + ViewUtils.decodeString("") + (toggleButton.getMeasuredHeight() / 2);
            }
        }
        if (swapMargins) {
            setClearButtonMargins(10, 100);
            setActionButtonMargins(100, 10);
        } else {
            setClearButtonMargins(100, 10);
            setActionButtonMargins(10, 100);
        }
    }

    /**
     * Hides the bottom layout and the title. Unless isFixed, it uses 40/5 button margins and fills
     * empty specs. When the tag matches, the later calls set the final values: actionRow's top
     * margin ends at screenHeight/5 and the input's at 15 px, with a height of screenHeight/1.2;
     * e.g. 1000 gives 200 and 833.
     */
    public void layoutCompactMode(int screenHeight) {
        bottomLayout.setVisibility(View.GONE);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (!isFixed) {
            if (swapMargins) {
                setClearButtonMargins(5, 40);
                setActionButtonMargins(40, 5);
            } else {
                setClearButtonMargins(40, 5);
                setActionButtonMargins(5, 40);
            }
            initSizes(screenHeight);
            if (tagValue.equals(ActivityHelper.decode(""))) {
                LinearLayout.LayoutParams actionParams = (LinearLayout.LayoutParams) inputField.getLayoutParams();
                actionParams.topMargin = 5;
                inputField.setLayoutParams(actionParams);
                LinearLayout.LayoutParams actionRowParams = (LinearLayout.LayoutParams) actionRow.getLayoutParams();
                actionRowParams.topMargin = 5;
                actionRow.setLayoutParams(actionRowParams);
                int top = (int) ((double) screenHeight / 5.0D);
                setHeaderTopMargin(top);
                layoutInput(inputField, (int) ((double) screenHeight / 1.2), 15, 40, 40);
            }
        }
    }

    /**
     * Hides the title and, unless isFixed, sets the button row's top margin to 2 px when the
     * wrapper tag matches a decoded value.
     */
    public void resetTopMargin() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (!isFixed && tagValue.equals(ActivityHelper.decode(""))) {
            LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) buttonRow.getLayoutParams();
            rowParams.topMargin = 2;
            buttonRow.setLayoutParams(rowParams);
        }
    }

    /**
     * Like layoutForHeight with wider spacing: the input height is screenHeight*0.7 (e.g. 1000
     * gives 700) with 200 px side margins, the label gets 25 px margins, and the buttons get
     * 300/10 margins, mirrored when swapMargins is set.
     */
    public void layoutSmall(int screenHeight) {
        if (isFixed) {
            return;
        }
        LinearLayout.LayoutParams bottomParams;
        if (!useImage) {
            bottomParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomParams.height = 65;
            bottomLayout.setLayoutParams(bottomParams);
        }
        layoutInput(inputField, (int) ((double) screenHeight * 0.7), -1, 200, 200);
        bottomParams = (LinearLayout.LayoutParams) label.getLayoutParams();
        bottomParams.topMargin = 25;
        bottomParams.bottomMargin = 25;
        label.setLayoutParams(bottomParams);
        if (!swapMargins) {
            setClearButtonMargins(300, 10);
            setActionButtonMargins(10, 300);
        } else {
            setClearButtonMargins(10, 300);
            setActionButtonMargins(300, 10);
        }
    }
}
