/*
 * Ends the repeat a long press starts: when a finger lifts, queued message 0 is removed from the
 * host's handler, and returning false lets the view still process the touch.
 */
package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

public class HoldReleaseTouchListener implements View.OnTouchListener {
    
    public final DigitKeypadView host;
    
    public HoldReleaseTouchListener(DigitKeypadView host) {
        this.host = host;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            host.handler.removeMessages(0);
        }
        return false;
    }
}
