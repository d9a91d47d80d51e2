package com.melvivio.nfilter;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureTapListener implements GestureDetector.OnDoubleTapListener {
    public final NFilterKeypad owner;
    
    public GestureTapListener(NFilterKeypad owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        NFilterKeypad.showKeyStateOf(owner, 854218771530054135L);
        NFilterKeypad.setPending(owner, true);
        return true;
    }
    
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        NFilterKeypad.showKeyStateOf(owner, 854218771530054135L);
        NFilterKeypad.setPending(owner, false);
        return false;
    }
}
