/*
 * On each click, reloads the owner's key order and reapplies it as the keypad layout, passing true
 * to the layout call.
 */
package com.melvivio.nfilter;

import android.view.View;

public class DigitKeypadReshuffleListener implements View.OnClickListener {
    public final DigitKeypadView owner;
    
    public DigitKeypadReshuffleListener(DigitKeypadView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        DigitKeypadView.applyKeyLayoutOf(owner, DigitKeypadView.loadKeyOrderOf(owner), true);
    }
}
