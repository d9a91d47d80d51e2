/*
 * Touch handler that, for every touch event, queues a HideKeyboardTask4 for the touched view and
 * returns false so the touch is still handled normally.
 */
package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

public class SbTouchListener implements View.OnTouchListener {
    public final NFilterInputLayout layout;

    public SbTouchListener(NFilterInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // postAtFrontOfQueue makes the task run before messages already waiting; this happens on
        // each event of a gesture, not only on down.
        NFilterInputLayout.getHandler(this.layout).postAtFrontOfQueue(new HideKeyboardTask4(this, view));
        return false;
    }
}
