package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

/** Stops the repeated delete when the finger leaves the key. */
public class ReloadTouchListener implements View.OnTouchListener {
    public final ResultHolder owner;

    public ReloadTouchListener(ResultHolder owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            owner.handler.removeMessages(0);
        }
        return false;
    }
}
