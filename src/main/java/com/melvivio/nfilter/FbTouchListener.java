/*
 * Touch handler for RendererAlt keys: on down it marks the tagged button pressed, and on up it
 * unmarks it and calls pressKey.
 */
package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

public class FbTouchListener implements View.OnTouchListener {
    public final int[] indices;
    public final RendererAlt keypad;

    public FbTouchListener(RendererAlt keypad, int[] indices) {
        this.keypad = keypad;
        this.indices = indices;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == 0) {
            // The tag must be an Integer, or the cast throws; the tag modulo 10 picks the button,
            // so 27 selects buttons[7].
            RendererAlt.setSelectedIndex(this.keypad, ((Integer) view.getTag()).intValue() % 10);
            this.keypad.buttons[RendererAlt.getSelectedIndex(this.keypad)].setPressed(true);
        } else if (event.getAction() == 1) {
            this.keypad.buttons[RendererAlt.getSelectedIndex(this.keypad)].setPressed(false);
            // The key is sent only on release, and the pressed state is cleared using the index
            // saved on down.
            RendererAlt.pressKey(this.keypad, view, this.indices);
        }
        // False leaves the touch unconsumed for the view's other handlers.
        return false;
    }
}
