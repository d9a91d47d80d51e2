/*
 * Forwards every click to ResultHolder's listener notification for the stored owner with one fixed
 * long code, ignoring which view was clicked.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ButtonClickListener2 implements View.OnClickListener {
    public final ResultHolder owner;
    
    public ButtonClickListener2(ResultHolder owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        ResultHolder.notifyListenersFor(owner, -5743565934200411539L);
    }
}
