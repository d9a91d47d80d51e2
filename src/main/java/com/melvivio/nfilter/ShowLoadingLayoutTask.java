package com.melvivio.nfilter;

import android.widget.LinearLayout;

public class ShowLoadingLayoutTask implements Runnable {
    public final RendererAlt option;

    public ShowLoadingLayoutTask(RendererAlt secureKeypadView) {
        this.option = secureKeypadView;
    }

    @Override // java.lang.Runnable
    public void run() {
        LinearLayout layout = RendererAlt.getLoadingLayout(this.option);
        layout.setTop((int) (((RendererAlt.getScreenHeight(this.option) * 0.27d) + RendererAlt.getStatusBarHeight(this.option))));
        RendererAlt.getLoadingLayout(this.option).setVisibility(0);
    }
}
