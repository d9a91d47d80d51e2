package com.melvivio.nfilter;

import android.widget.LinearLayout;

public class LayoutPositionTask2 implements Runnable {
    public final SecureKeypadView option;

    public LayoutPositionTask2(SecureKeypadView secureKeypadView) {
        this.option = secureKeypadView;
    }

    @Override // java.lang.Runnable
    public void run() {
        LinearLayout layout = SecureKeypadView.getLoadingLayout(this.option);
        layout.setTop((int) (((SecureKeypadView.getScreenHeight(this.option) * 0.27d) + SecureKeypadView.getStatusBarHeightValue(this.option))));
        SecureKeypadView.getLoadingLayout(this.option).setVisibility(0);
    }
}
