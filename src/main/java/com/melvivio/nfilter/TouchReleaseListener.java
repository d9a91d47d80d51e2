package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

public class TouchReleaseListener implements View.OnTouchListener {
    public final SecureKeypadView keypadView;

    public TouchReleaseListener(SecureKeypadView secureKeypadView) {
        this.keypadView = secureKeypadView;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 1) {
            ((KeypadController) this.keypadView).handler.removeMessages(0);
        }
        return false;
    }
}
