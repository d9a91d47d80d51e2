package com.melvivio.nfilter;

import android.view.View;

public class ButtonClickListener2 implements View.OnClickListener {
    public final LongClickHost owner;
    
    public ButtonClickListener2(LongClickHost owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        LongClickHost.sendKeyEvent(owner, -5743565934200411539L);
    }
}
