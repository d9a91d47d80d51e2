/*
 * Touch handler that, on finger up (action 1), removes any pending message 0 from the helper's
 * handler; it returns false so normal touch handling continues.
 */
package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

public class ImTouchListener implements View.OnTouchListener {
    public final KeyboardHelper helper;

    public ImTouchListener(KeyboardHelper helper) {
        this.helper = helper;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 1) {
            this.helper.handler.removeMessages(0);
        }
        return false;
    }

}
