/*
 * Click handler that calls onReady on its RendererAlt on every click, whatever the view.
 */
package com.melvivio.nfilter;

import android.view.View;

public class FbClickListener implements View.OnClickListener {
    public final RendererAlt keypad;

    public FbClickListener(RendererAlt keypad) {
        this.keypad = keypad;
    }

    @Override
    public void onClick(View view) {
        this.keypad.onReady();
    }
}
