/*
 * Click handler for pad keys that passes the clicked view and the indices array fixed at
 * construction to RendererAlt.pressKey.
 */
package com.melvivio.nfilter;

import android.view.View;

public class FbPadClickListener implements View.OnClickListener {
    public final int[] indices;
    public final RendererAlt keypad;

    public FbPadClickListener(RendererAlt keypad, int[] indices) {
        this.keypad = keypad;
        this.indices = indices;
    }

    @Override
    public void onClick(View view) {
        RendererAlt.pressKey(this.keypad, view, this.indices);
    }
}
