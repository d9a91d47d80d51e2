package com.melvivio.nfilter;

public class HideViewRunnable implements Runnable {
    public final KeypadController controller;

    public HideViewRunnable(KeypadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.settings.getOverlayView().setVisibility(8);
    }
}
