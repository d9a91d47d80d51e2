/*
 * Long-press handler that requeues message 0 on the keypad's handler and consumes the event.
 */
package com.melvivio.nfilter;

import android.view.View;

public class CcLongClickListener implements View.OnLongClickListener {
    public final ShuffledKeypad keypad;

    public CcLongClickListener(ShuffledKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public boolean onLongClick(View view) {
        // Removing any pending message 0 first keeps at most one queued, so repeated long presses
        // do not stack.
        this.keypad.handler.removeMessages(0);
        this.keypad.handler.sendEmptyMessage(0);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
