/*
 * Turns each click into a ShuffledKeypad listener notification for the stored owner, passing the
 * same fixed code that ButtonClickListener3 and ButtonClickListener5 pass.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ButtonClickListener4 implements View.OnClickListener {
    
    public final ShuffledKeypad owner;
    
    public ButtonClickListener4(ShuffledKeypad owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        ShuffledKeypad.notifyListeners(owner, 660169175562888022L);
    }
}
