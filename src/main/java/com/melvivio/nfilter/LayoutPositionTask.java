package com.melvivio.nfilter;

import android.view.View;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.util.NFilterUtils;

public class LayoutPositionTask implements Runnable {

    public final KeyboardPanel owner;
    public final int topY;

    public LayoutPositionTask(KeyboardPanel o, int y) {
        owner = o;
        topY = y;
    }

    public void run() {
        KeyboardPanel.getContainerLayout(owner).postInvalidate();
        KeyboardPanel.getRootLayout(owner).postInvalidate();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
        lp.topMargin = topY - NFilterUtils.getStatusBarHeight(KeyboardPanel.getActivity(owner)) - KeyboardPanel.getContainerLayout(owner).getHeight();
        KeyboardPanel.getContainerLayout(owner).setLayoutParams(lp);
        KeyboardPanel.getContainerLayout(owner).setVisibility(View.VISIBLE);
        KeyboardPanel.getTagLayout(owner).setVisibility(View.VISIBLE);
    }
}
