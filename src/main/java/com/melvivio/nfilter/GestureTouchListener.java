/*
 * Feeds every touch event into a GestureDetector built around a SwipeGestureListener that is given
 * this instance. The detector's result becomes the touch result. All the gesture hooks here return
 * false, meaning not handled, until a subclass overrides them.
 */
package com.melvivio.nfilter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public GestureTouchListener() {
        // The single-argument GestureDetector constructor needs a thread with a Looper, so this
        // listener must be created on such a thread, typically the UI thread.
        this.gestureDetector = new GestureDetector(new SwipeGestureListener(this));
    }

    // Gesture callbacks; all are ignored unless a subclass overrides them
    public boolean isMasked() {
        return false;
    }

    public boolean isHooked() {
        return false;
    }

    public boolean onSwipeDown() {
        return false;
    }

    public boolean onSwipeUp() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSingleTap() {
        return false;
    }

    public boolean onDoubleTap() {
        return false;
    }

    public boolean onLongPress() {
        return false;
    }

    public boolean onShowPress() {
        return false;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The view treats the touch as consumed only when the detector reports that it handled the
        // event.
        return gestureDetector.onTouchEvent(motionEvent);
    }
}
