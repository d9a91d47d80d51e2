/*
 * Invalidates the root and background views, then sets the root's top margin so that its bottom
 * sits at topOffset minus the status bar height. It then makes the root and container visible.
 */
package com.melvivio.nfilter;

import android.widget.RelativeLayout;

import com.melvivio.nfilter.util.NFilterUtils;

public class ShowOverlayTask implements Runnable {
    public final SecureInputLayout layout;
    public final int topOffset;

    public ShowOverlayTask(SecureInputLayout secureInputLayout, int i) {
        this.layout = secureInputLayout;
        this.topOffset = i;
    }

    @Override // java.lang.Runnable
    public void run() {
        SecureInputLayout.getRootLayout(this.layout).postInvalidate();
        SecureInputLayout.getBackgroundLayout(this.layout).postInvalidate();
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        // Example: topOffset 1200, status bar 60 and root height 400 give a margin of 740, so the
        // root ends at 1140. The root's current height is used, so the root must already be
        // measured.
        params.topMargin = this.topOffset - NFilterUtils.getStatusBarHeight(SecureInputLayout.getActivity(this.layout)) - SecureInputLayout.getRootLayout(this.layout).getHeight();
        SecureInputLayout.getRootLayout(this.layout).setLayoutParams(params);
        // 0 is View.VISIBLE.
        SecureInputLayout.getRootLayout(this.layout).setVisibility(0);
        SecureInputLayout.getContainerLayout(this.layout).setVisibility(0);
    }
}
