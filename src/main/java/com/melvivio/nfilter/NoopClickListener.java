/*
 * Click listener holding a KeyboardHelper whose onClick does nothing, so clicks on its view have
 * no effect.
 */
package com.melvivio.nfilter;

import android.view.View;

public class NoopClickListener implements View.OnClickListener {
    public final KeyboardHelper keypad;

    public NoopClickListener(KeyboardHelper nFilterKeypad) {
        this.keypad = nFilterKeypad;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
    }
}
