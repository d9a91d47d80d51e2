/*
 * Touch handler for keypad buttons: on press it records the touched button and shows it pressed;
 * on release it clears the pressed state and reports the key together with the indices array.
 */
package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

public class CcTouchListener implements View.OnTouchListener {
    public final int[] indices;
    public final ShuffledKeypad keypad;

    public CcTouchListener(ShuffledKeypad keypad, int[] indices) {
        this.keypad = keypad;
        this.indices = indices;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP; move, cancel and other actions
        // are ignored.
        if (event.getAction() == 0) {
            // The view's tag value modulo 10 picks the button slot, so a tag of 13 selects
            // buttons[3].
            ShuffledKeypad.setSelectedIndex(this.keypad, Integer.valueOf(ShuffledKeypad.getViewTagValue(this.keypad, view)).intValue() % 10);
            this.keypad.buttons[ShuffledKeypad.getSelectedIndex(this.keypad)].setPressed(true);
        } else if (event.getAction() == 1) {
            // Release uses the index saved on the last down event, not the view being released.
            this.keypad.buttons[ShuffledKeypad.getSelectedIndex(this.keypad)].setPressed(false);
            ShuffledKeypad.onKeyPressed(this.keypad, view, this.indices);
        }
        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false;
    }
}
