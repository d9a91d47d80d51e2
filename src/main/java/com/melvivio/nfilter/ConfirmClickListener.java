/*
 * Click listener that, on any click, has the bound renderer notify its key listeners, passing one
 * fixed long code each time.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ConfirmClickListener implements View.OnClickListener {
    public final RendererAlt keypadView;
    public ConfirmClickListener(RendererAlt keypadView) {
        this.keypadView = keypadView;
    }
    @Override
    public void onClick(View view) {
        RendererAlt.notifyKeyListeners(keypadView, -5743565934200411539L);
    }
}
