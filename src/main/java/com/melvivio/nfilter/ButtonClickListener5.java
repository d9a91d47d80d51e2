/*
 * Notifies the owner's ResultHolder listeners with a fixed code on every click; the view is
 * ignored, so one instance can serve several buttons.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ButtonClickListener5 implements View.OnClickListener {
    public final ResultHolder owner;
    
    public ButtonClickListener5(ResultHolder owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        ResultHolder.notifyListenersFor(owner, 660169175562888022L);
    }
}
