/*
 * Click listener whose handler does nothing, so clicks on a view it is attached to have no effect.
 */
package com.melvivio.nfilter;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {
    public final KeypadButtonPanel owner;
    
    public EmptyClickListener(KeypadButtonPanel owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
    }
}
