/*
 * Each click notifies the owner's ResultHolder listeners with this class's own fixed long code,
 * whatever view was clicked.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ButtonClickListener22 implements View.OnClickListener {
    public final ResultHolder owner;
    
    public ButtonClickListener22(ResultHolder owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        ResultHolder.notifyListenersFor(owner, 7265331176354107495L);
    }
}
