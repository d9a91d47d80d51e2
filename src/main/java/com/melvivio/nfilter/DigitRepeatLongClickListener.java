/*
 * Starts message 0 on the owner's handler when a key is long-pressed; removing any queued message
 * 0 first leaves a single one pending, and returning true consumes the long click.
 */
package com.melvivio.nfilter;

import android.view.View;

public class DigitRepeatLongClickListener implements View.OnLongClickListener {
    
    public final DigitKeypadView owner;
    
    public DigitRepeatLongClickListener(DigitKeypadView owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onLongClick(View v) {
        owner.handler.removeMessages(0);
        owner.handler.sendEmptyMessage(0);
        return true;
    }
}
