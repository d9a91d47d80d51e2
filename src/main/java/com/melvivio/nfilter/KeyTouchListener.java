package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

/** A key that takes its input when the finger is lifted (serial keypad) or pressed down (char keypad). */
public class KeyTouchListener implements View.OnTouchListener {
    public final ActionHost host;
    public final int[] keys;
    public final int[] options;
    public final KeyboardHelper helper;
    public final int position;

    public KeyTouchListener(ActionHost host, int[] keys, int[] options) {
        this.host = host;
        this.keys = keys;
        this.options = options;
        this.helper = null;
        this.position = -1;
    }

    public KeyTouchListener(KeyboardHelper helper, int position) {
        this.host = null;
        this.keys = null;
        this.options = null;
        this.helper = helper;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (helper != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                KeyboardHelper.accessDismissPopups(helper);
                KeyboardHelper.accessOnKeyPress(helper, v);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            ActionHost.recordInput(host, v, keys, options);
        }
        return false;
    }
}
