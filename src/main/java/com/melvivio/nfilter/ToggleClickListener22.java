package com.melvivio.nfilter;

import android.view.View;

public class ToggleClickListener22 implements View.OnClickListener {
    public final DigitKeypadView owner;
    
    public ToggleClickListener22(DigitKeypadView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        DigitKeypadView.applyKeyLayoutOf(owner, DigitKeypadView.loadKeyOrderOf(owner), true);
    }
}
