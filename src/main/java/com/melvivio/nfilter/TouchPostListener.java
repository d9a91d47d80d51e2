/*
 * Touch listener that, for each touch event, posts a HideKeyboardForViewRunnable for the touched
 * view to the front of the owner's handler queue and returns false so the view still handles the
 * touch.
 */
package com.melvivio.nfilter;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class TouchPostListener implements View.OnTouchListener {

    public final SecureInputLayout owner;

    public TouchPostListener(SecureInputLayout o) { owner = o; }

    public boolean onTouch(View view, MotionEvent event) {
        Handler handler = SecureInputLayout.getHandler(owner);
        handler.postAtFrontOfQueue(new HideKeyboardForViewRunnable(this, view));
        return false;
    }
}
