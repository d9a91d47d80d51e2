package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

/** Keeps the soft keyboard away from the serial keypad's field. */
public class TouchListener implements View.OnTouchListener {
    public final NFilterInputLayout activity;

    public TouchListener(NFilterInputLayout activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        NFilterInputLayout.getHandler(activity).postAtFrontOfQueue(new HideKeyboardTask(this, view));
        return false;
    }
}
