package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

/** Stops the repeated delete when the finger leaves the key. */
public class BackspaceTouchListener implements View.OnTouchListener {
    public final ActionHost owner;

    public BackspaceTouchListener(ActionHost owner) {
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
