/*
 * When run, moves the top edge of RendererAlt's keypad layout down to the status bar height and
 * makes the layout visible.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ShowTopRunnable implements Runnable {

    public final RendererAlt owner;

    public ShowTopRunnable(RendererAlt owner) {
        this.owner = owner;
    }

    @Override
    public void run(){
        RendererAlt.getKeypadLayout(owner).setTop(RendererAlt.getStatusBarHeight(owner));
        RendererAlt.getKeypadLayout(owner).setVisibility(View.VISIBLE);
    }

}
