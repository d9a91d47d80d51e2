/*
 * Runnable that sets the controller's overlay view to GONE (8) on whichever thread runs it.
 */
package com.melvivio.nfilter;

public class HideViewRunnable implements Runnable {
    public final RendererBase controller;

    public HideViewRunnable(RendererBase controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.settings.getOverlayView().setVisibility(8);
    }
}
