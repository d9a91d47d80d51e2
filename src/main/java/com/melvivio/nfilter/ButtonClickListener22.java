package com.melvivio.nfilter;

import android.view.View;

public class ButtonClickListener22 implements View.OnClickListener {
    public final LongClickHost owner;
    
    public ButtonClickListener22(LongClickHost owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        LongClickHost.sendKeyEvent(owner, 7265331176354107495L);
    }
}
