/*
 * Reacts to confirmed single taps and double taps by setting the owner's key state to the same
 * fixed code, then records which kind occurred through setTouchHandled: true for a double tap,
 * false for a single tap. Only the double tap is reported as consumed.
 */
package com.melvivio.nfilter;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureTapListener implements GestureDetector.OnDoubleTapListener {
    public final KeyboardHelper owner;
    
    public GestureTapListener(KeyboardHelper owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        KeyboardHelper.accessSetKeyState(owner, 854218771530054135L);
        KeyboardHelper.setTouchHandled(owner, true);
        return true;
    }
    
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        KeyboardHelper.accessSetKeyState(owner, 854218771530054135L);
        KeyboardHelper.setTouchHandled(owner, false);
        return false;
    }
}
