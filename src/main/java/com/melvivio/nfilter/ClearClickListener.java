package com.melvivio.nfilter;

import android.view.View;

public class ClearClickListener implements View.OnClickListener {
    
    public final NFilterKeypad owner;
    
    public ClearClickListener(NFilterKeypad owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        NFilterKeypad.notifyListenersFor(owner, -5743565934200411539L);
    }
}
