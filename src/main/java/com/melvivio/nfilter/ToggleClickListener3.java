package com.melvivio.nfilter;

import android.view.View;

public class ToggleClickListener3 implements View.OnClickListener {
    public final NFilterKeypad owner;
    
    public ToggleClickListener3(NFilterKeypad owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        NFilterKeypad.dismissPopupsOf(owner);
        
        if (NFilterKeypad.getMode(owner) == -7938207085153043026L) {
            NFilterKeypad.showKeyStateOf(owner, -8357371130264045198L);
        } else {
            if (owner.inputListener.getInputMode() != 2 && NFilterKeypad.getMode(owner) != -4249568308525616876L) {
                NFilterKeypad.showKeyStateOf(owner, -8357371130264045198L);
            }
        }
    }
}
