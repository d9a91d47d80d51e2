package com.melvivio.nfilter;

import android.view.View;

public class ButtonClickListener5 implements View.OnClickListener {
    public final LongClickHost owner;
    
    public ButtonClickListener5(LongClickHost owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        LongClickHost.sendKeyEvent(owner, 660169175562888022L);
    }
}
