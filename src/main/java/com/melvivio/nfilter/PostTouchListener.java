/*
 * Posts a task for each touch to the front of the layout handler's queue, then returns false so
 * the touch still reaches normal handling.
 */
package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

public class PostTouchListener implements View.OnTouchListener {
    public final SecureInputLayout layout;
    public PostTouchListener(SecureInputLayout layout) {
        this.layout = layout;
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        SecureInputLayout.getHandler(layout).postAtFrontOfQueue(new PostedTouchTask(this, view));
        return false;
    }
}
