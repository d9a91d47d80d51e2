/*
 * Runnable that places the secure edit view's header so that it ends at a given y, then makes the
 * header and the activity's root view visible.
 */
package com.melvivio.nfilter;

import android.widget.RelativeLayout;

import com.melvivio.nfilter.util.NFilterUtils;

public class ShowLayoutRunnable implements Runnable {

    public final int topY;
    public final SecureEditView view;

    public ShowLayoutRunnable(SecureEditView owner, int topPos) {
        this.view = owner;
        this.topY = topPos;
    }

    @Override
    public void run() {
        SecureEditView.getHeaderLayout(this.view).postInvalidate();
        SecureEditView.getContainer(this.view).postInvalidate();
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
        // topMargin = topY - status bar height - header height, so topY 900, a 60 px status bar
        // and a 120 px header give 720; the header's current measured height is used.
        headerLayoutParams.topMargin = this.topY -
                NFilterUtils.getStatusBarHeight(SecureEditView.getActivity(this.view)) -
                SecureEditView.getHeaderLayout(this.view).getHeight();
        SecureEditView.getHeaderLayout(this.view).setLayoutParams(headerLayoutParams);
        // 0 is View.VISIBLE; the root view found by rootId is shown next.
        SecureEditView.getHeaderLayout(this.view).setVisibility(0);
        SecureEditView.getActivity(this.view).findViewById(this.view.rootId).setVisibility(0);
    }
}
