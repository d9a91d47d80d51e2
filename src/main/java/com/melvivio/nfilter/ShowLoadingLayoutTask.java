/*
 * Places the renderer's loading layout at 27% of the screen height plus the status bar height,
 * then makes it visible (0 is View.VISIBLE).
 */
package com.melvivio.nfilter;

import android.widget.LinearLayout;

public class ShowLoadingLayoutTask implements Runnable {
    public final RendererAlt renderer;

    public ShowLoadingLayoutTask(RendererAlt renderer) {
        this.renderer = renderer;
    }

    @Override // java.lang.Runnable
    public void run() {
        LinearLayout layout = RendererAlt.getLoadingLayout(this.renderer);
        // Example: a 2000 px screen with a 60 px status bar gives a top of 540 + 60 = 600.
        layout.setTop((int) (((RendererAlt.getScreenHeight(this.renderer) * 0.27d) + RendererAlt.getStatusBarHeight(this.renderer))));
        RendererAlt.getLoadingLayout(this.renderer).setVisibility(0);
    }
}
