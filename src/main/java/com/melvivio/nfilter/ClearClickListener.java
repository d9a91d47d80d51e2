/*
 * Routes each click through KeyboardHelper's static accessor to notify the owner's listeners,
 * using the same fixed code ButtonClickListener2 passes to ResultHolder.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ClearClickListener implements View.OnClickListener {
    
    public final KeyboardHelper owner;
    
    public ClearClickListener(KeyboardHelper owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        KeyboardHelper.accessNotifyListeners(owner, -5743565934200411539L);
    }
}
