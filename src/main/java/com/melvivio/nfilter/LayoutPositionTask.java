/*
 * Runnable that moves the owner's container layout so its bottom edge sits at a given screen Y,
 * then makes it and the tag layout visible. Both layouts are invalidated first, and the new
 * parameters fill the parent's width and wrap the content's height.
 */
package com.melvivio.nfilter;

import android.view.View;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.util.NFilterUtils;

public class LayoutPositionTask implements Runnable {

    public final NFilterInputLayout owner;
    public final int topY;

    public LayoutPositionTask(NFilterInputLayout o, int y) {
        owner = o;
        topY = y;
    }

    public void run() {
        NFilterInputLayout.getContainerLayout(owner).postInvalidate();
        NFilterInputLayout.getRootLayout(owner).postInvalidate();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
        // Screen Y is turned into content coordinates by subtracting the status bar height, then
        // the container's current height is subtracted so the container ends at topY; e.g. topY
        // 1200, status bar 60 and height 300 give a margin of 840.
        lp.topMargin = topY - NFilterUtils.getStatusBarHeight(NFilterInputLayout.getActivity(owner)) - NFilterInputLayout.getContainerLayout(owner).getHeight();
        NFilterInputLayout.getContainerLayout(owner).setLayoutParams(lp);
        NFilterInputLayout.getContainerLayout(owner).setVisibility(View.VISIBLE);
        NFilterInputLayout.getTagLayout(owner).setVisibility(View.VISIBLE);
    }
}
