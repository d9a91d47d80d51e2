/*
 * Hands every click, with the clicked view and the position and tag arrays given at construction,
 * to ActionHost.recordInput for the owner; the arrays are kept by reference.
 */
package com.melvivio.nfilter;

import android.view.View;

public class KeypadClickListener22 implements View.OnClickListener {
    public final ActionHost owner;
    public final int[] positions;
    public final int[] tags;
    
    public KeypadClickListener22(ActionHost owner, int[] positions, int[] tags) {
        this.owner = owner;
        this.positions = positions;
        this.tags = tags;
    }
    
    @Override
    public void onClick(View v) {
        ActionHost.recordInput(owner, v, positions, tags);
    }
}
