/*
 * PopupWindow subclass that adds no behaviour of its own; each constructor passes its arguments
 * straight to the matching PopupWindow constructor.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class NFilterPopupWindow extends PopupWindow {

    public NFilterPopupWindow() { super(); }
    public NFilterPopupWindow(int width, int height) { super(width, height); }
    public NFilterPopupWindow(Context ctx, AttributeSet attrs) { super(ctx, attrs); }
    public NFilterPopupWindow(Context ctx, AttributeSet attrs, int defStyleAttr) { super(ctx, attrs, defStyleAttr); }
    public NFilterPopupWindow(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(ctx, attrs, defStyleAttr, defStyleRes); }
    public NFilterPopupWindow(View contentView) { super(contentView); }
    /**
     * Unlike the four-argument form, this one fixes focusable to false, so the popup does not take
     * focus from the window beneath it.
     */
    public NFilterPopupWindow(View contentView, int width, int height) { super(contentView, width, height, false); }
    public NFilterPopupWindow(View contentView, int width, int height, boolean focusable) { super(contentView, width, height, focusable); }
}
