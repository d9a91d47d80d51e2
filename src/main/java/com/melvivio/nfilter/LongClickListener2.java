package com.melvivio.nfilter;

import android.view.View;

public class LongClickListener2 implements View.OnLongClickListener {
    
    public final DigitKeypadView owner;
    
    public LongClickListener2(DigitKeypadView owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onLongClick(View v) {
        ((RendererBase)owner).handler.removeMessages(0);
        ((RendererBase)owner).handler.sendEmptyMessage(0);
        return true;
    }
}
