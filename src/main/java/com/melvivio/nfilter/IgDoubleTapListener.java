package com.melvivio.nfilter;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A double tap on the toggle key locks the mode; a single tap is left to the click. */
public class IgDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    public final KeypadButtonPanel panel;

    public IgDoubleTapListener(KeypadButtonPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        KeypadButtonPanel.applyMode(panel, 854218771530054135L);
        KeypadButtonPanel.setBusy(panel, true);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        KeypadButtonPanel.setBusy(panel, false);
        return false;
    }
}
