/*
 * Shows a popup of caller-supplied action views beside an anchor view, with an arrow image
 * pointing at the anchor. The constructor inflates the transkey_popup layout through setRootViewId
 * and keeps its track container, two arrows and container layout, and addActionItem fills the
 * track container. show measures the content and places the popup on the side of the anchor with
 * more room, shrinking the container when the content does not fit. It then positions the arrow,
 * picks an animation and shows the inherited popupWindow. The layout, ids and styles are looked up
 * by name at run time, so they must exist in the app package.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class QuickAction extends PopupWindows {
    /**
     * Values for show's anchorType: ANCHOR_IN_WINDOW reads window coordinates, and any other value
     * reads screen coordinates.
     */
    public static final int ANCHOR_IN_SCREEN = 0;
    public static final int ANCHOR_IN_WINDOW = 1;
    /**
     * Values for setAnimStyle; a value matching none of these leaves the popup's animation style
     * unchanged.
     */
    public static final int ANIM_AUTO = 5;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_REFLECT = 4;
    private int animStyle;
    private ImageView arrowDown;
    private ImageView arrowUp;
    private LayoutInflater inflater;
    private LinearLayout containerLayout;
    private ViewGroup trackContainer;
    private View rootView;

    /**
     * setRootViewId reads context and inflater, so both must be assigned before it runs.
     * ANIM_AUTO is the default until setAnimStyle is called.
     */
    public QuickAction(Context context) {
        super(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setRootViewId(context.getResources().getIdentifier("transkey_popup", "layout", context.getPackageName()));
        animStyle = ANIM_AUTO;
    }

    /**
     * Shows the up arrow when whichArrow equals the transkey_arrow_up id and the down arrow
     * otherwise, hides the other one, and centres the shown arrow on requestedX, measured from the
     * popup's left edge. Example: requestedX 100 and an up arrow 20 px wide give a left margin of
     * 90. The measured width is only valid after show has measured rootView.
     */
    private void positionArrow(int whichArrow, int requestedX) {
        View shownArrow;
        View hiddenArrow;
        int arrowUpId = context.getResources().getIdentifier("transkey_arrow_up", "id", context.getPackageName());

        if (whichArrow == arrowUpId) {
            shownArrow = this.arrowUp;
        } else {
            shownArrow = this.arrowDown;
        }

        if (whichArrow == arrowUpId) {
            hiddenArrow = this.arrowDown;
        } else {
            hiddenArrow = this.arrowUp;
        }

        int arrowWidth = arrowUp.getMeasuredWidth();

        shownArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) shownArrow.getLayoutParams();
        lp.leftMargin = (requestedX - arrowWidth / 2);

        hiddenArrow.setVisibility(View.INVISIBLE);
    }


    /**
     * onTop selects the PopUpMenu styles (popup above the anchor) and false selects the
     * PopDownMenu ones; requestedX is the anchor's centre, in the same coordinates as screenWidth.
     */
    private void applyAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        int arrowX = requestedX - arrowUp.getMeasuredWidth() / 2;
        int animationStyle;

        switch (animStyle) {
            case ANIM_GROW_FROM_LEFT:
                if (onTop) {
                    animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopUpMenu.Left", "style", context.getPackageName());
                } else {
                    animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopDownMenu.Left", "style", context.getPackageName());
                }
                popupWindow.setAnimationStyle(animationStyle);
                break;

            case ANIM_GROW_FROM_RIGHT:
                if (onTop) {
                    animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopUpMenu.Right", "style", context.getPackageName());
                } else {
                    animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopDownMenu.Right", "style", context.getPackageName());
                }
                popupWindow.setAnimationStyle(animationStyle);
                break;

            case ANIM_GROW_FROM_CENTER:
                if (onTop) {
                    animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopUpMenu.Center", "style", context.getPackageName());
                } else {
                    animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopDownMenu.Center", "style", context.getPackageName());
                }
                popupWindow.setAnimationStyle(animationStyle);
                break;

            case ANIM_REFLECT:
                if (onTop) {
                    animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopUpMenu.Reflect", "style", context.getPackageName());
                } else {
                    animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopDownMenu.Reflect", "style", context.getPackageName());
                }
                popupWindow.setAnimationStyle(animationStyle);
                break;

            // Splits screenWidth into quarters: an arrowX up to one quarter picks Left, one
            // strictly between one and three quarters picks Center, and the rest pick Right.
            // Example: screenWidth 1080 gives 270, so arrowX 270 is Left, 500 is Center and 810 is
            // Right.
            case ANIM_AUTO:
                int quarterWidth = screenWidth / 4;
                if (arrowX <= quarterWidth) {
                    if (onTop) {
                        animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopUpMenu.Left", "style", context.getPackageName());
                    } else {
                        animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopDownMenu.Left", "style", context.getPackageName());
                    }
                    popupWindow.setAnimationStyle(animationStyle);
                } else if (arrowX > quarterWidth && arrowX < quarterWidth * 3) {
                    if (onTop) {
                        animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopUpMenu.Center", "style", context.getPackageName());
                    } else {
                        animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopDownMenu.Center", "style", context.getPackageName());
                    }
                    popupWindow.setAnimationStyle(animationStyle);
                } else {
                    if (onTop) {
                        animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopUpMenu.Right", "style", context.getPackageName());
                    } else {
                        animationStyle = context.getResources().getIdentifier("TransKeyAnimations.PopDownMenu.Right", "style", context.getPackageName());
                    }
                    popupWindow.setAnimationStyle(animationStyle);
                }
                break;
        }
    }

    /**
     * Appends after any views already added; removeAllActionItem empties the container again.
     */
    public void addActionItem(View action) {
        trackContainer.addView(action);
    }

    public View getRootView() {
        return this.rootView;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void removeAllActionItem() {
        trackContainer.removeAllViews();
    }

    /**
     * The value is only stored here; the next show reads it.
     */
    public void setAnimStyle(int style) {
        animStyle = style;
    }

    /**
     * Inflates the layout without a parent and finds transkey_tracks, both arrows and
     * transkey_container by name; a missing id leaves its field null. Calling this again replaces
     * all four references, so views added earlier stay with the old tree.
     */
    public void setRootViewId(int id) {
        rootView = ((ViewGroup) inflater.inflate(id, null));
        trackContainer = ((ViewGroup) rootView
                .findViewById(context.getResources()
                        .getIdentifier("transkey_tracks",
                                "id",
                                context.getPackageName())));
        arrowDown = ((ImageView) rootView
                .findViewById(context.getResources()
                        .getIdentifier("transkey_arrow_down",
                                "id",
                                context.getPackageName())));
        arrowUp = ((ImageView) rootView
                .findViewById(context.getResources()
                        .getIdentifier("transkey_arrow_up",
                                "id",
                                context.getPackageName())));
        containerLayout = ((LinearLayout) rootView
                .findViewById(context.getResources()
                        .getIdentifier("transkey_container",
                                "id",
                                context.getPackageName())));

        setContentView(rootView);
    }

    /**
     * The order of steps matters: the content is measured before its size drives placement, and
     * the arrow and animation use the final xOffset and side.
     */
    public void show(View anchor, int anchorType, int screenWidth) {
        showAtWidth(screenWidth);

        int[] location = new int[2];

        boolean IN_WINDOW = anchorType == ANCHOR_IN_WINDOW;
        if (IN_WINDOW) {
            anchor.getLocationInWindow(location);
        } else {
            anchor.getLocationOnScreen(location);
        }

        Rect anchorFrame = new Rect(location[0], location[1],
                location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());

        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        // Clears any height cap left by an earlier show, so the measurement covers the full
        // content.
        containerLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        int menuHeight = rootView.getMeasuredHeight();
        int menuWidth = rootView.getMeasuredWidth();
        int screenHeight = this.windowManager.getDefaultDisplay().getHeight();

        int xOffset = 0;
        int displayWidth = this.windowManager.getDefaultDisplay().getWidth();

        // Right-aligns the popup with the anchor when left-aligning would pass the display edge.
        // Example: display 1080, anchor left 900 and width 100, menu 300: 1200 exceeds 1080, so
        // xOffset is 900 - 200 = 700 and the popup ends at 1000, the anchor's right edge.
        if (anchorFrame.left + menuWidth > displayWidth) {
            xOffset = anchorFrame.left - (menuWidth - anchor.getWidth());
        } else {
            // A narrower menu is centred on a wider anchor; otherwise it starts at the anchor's
            // left edge.
            if (anchor.getWidth() > menuWidth) {
                xOffset += anchorFrame.centerX() - menuWidth / 2;
            } else {
                xOffset += anchorFrame.left;
            }
        }

        int dyTop = anchorFrame.top;
        int dyBottom = screenHeight - anchorFrame.bottom;

        // True only when there is more room above the anchor than below; a tie puts the popup
        // below.
        boolean arrowOnTop = dyTop <= dyBottom ? false : true;


        int yOffset;

        ViewGroup.LayoutParams lp;

        if (arrowOnTop) {
            if (menuHeight <= dyTop) {
                yOffset = anchorFrame.top - menuHeight;
            } else {
                // When the menu is too tall for the room above, the popup is pinned 15 px from the
                // top and only the container shrinks. Example: dyTop 500, menuHeight 700,
                // container 600: the rest of the menu is 100, so the container gets 500 - 15 - 100
                // = 385.
                yOffset = 15;

                lp = containerLayout.getLayoutParams();
                lp.height = dyTop - yOffset - (menuHeight - containerLayout.getMeasuredHeight());
                containerLayout.setLayoutParams(lp);

            }

        } else {
            yOffset = anchorFrame.bottom;

            if (menuHeight <= dyBottom) {
            } else {
                lp = containerLayout.getLayoutParams();
                // Applies the same cap below the anchor but with no margin, since the popup starts
                // at the anchor's bottom edge.
                lp.height = dyBottom - (menuHeight - containerLayout.getMeasuredHeight());
                containerLayout.setLayoutParams(lp);

            }
        }

        int arrowDownId = context.getResources().getIdentifier("transkey_arrow_down", "id", context.getPackageName());
        int arrowUpId = context.getResources().getIdentifier("transkey_arrow_up", "id", context.getPackageName());

        // The down arrow is used when the popup sits above the anchor.
        positionArrow(arrowOnTop ? arrowDownId : arrowUpId, anchorFrame.centerX() - xOffset);
        applyAnimationStyle(displayWidth, anchorFrame.centerX(), arrowOnTop);

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xOffset, yOffset);
    }
}
