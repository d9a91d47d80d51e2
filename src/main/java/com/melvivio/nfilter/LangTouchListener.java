package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

/** Stops the repeated delete when the finger leaves the key. */
public class LangTouchListener implements View.OnTouchListener {
    public final KeypadButtonPanel owner;

    public LangTouchListener(KeypadButtonPanel owner) {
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
