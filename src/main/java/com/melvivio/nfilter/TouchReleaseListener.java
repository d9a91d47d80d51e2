/*
 * On ACTION_UP (action 1), removes pending messages with code 0 from the renderer's handler. It
 * returns false, so the view still handles the event.
 */
package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

public class TouchReleaseListener implements View.OnTouchListener {
    public final RendererAlt keypadView;

    public TouchReleaseListener(RendererAlt secureKeypadView) {
        this.keypadView = secureKeypadView;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 1) {
            this.keypadView.handler.removeMessages(0);
        }
        return false;
    }
}
