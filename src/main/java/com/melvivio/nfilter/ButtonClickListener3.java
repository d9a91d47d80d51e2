/*
 * Forwards each click to ActionHost.dispatchClick for the stored owner with one fixed long code;
 * the clicked view is never examined.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ButtonClickListener3 implements View.OnClickListener {
    public final ActionHost owner;
    
    public ButtonClickListener3(ActionHost owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        ActionHost.dispatchClick(owner, 660169175562888022L);
    }
}
