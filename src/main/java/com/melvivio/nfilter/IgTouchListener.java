/*
 * Touch handler that passes events to the panel's gesture detector and always consumes the touch.
 */
package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

public class IgTouchListener implements View.OnTouchListener {
    public final KeypadButtonPanel panel;

    public IgTouchListener(KeypadButtonPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The negated condition runs the detector only when the mode is not 2 and a detector
        // exists.
        if (!(panel.settings.getMode() == 2 || KeypadButtonPanel.getGestureDetector(this.panel) == null)) {
            KeypadButtonPanel.getGestureDetector(this.panel).onTouchEvent(motionEvent);
        }
        // Returning true consumes every touch, so the view's own onTouchEvent and its click
        // handling are skipped.
        return true;
    }
}
