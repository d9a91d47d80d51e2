/*
 * For each touch, posts a DelayedTouchTask at the front of the owner's handler queue, then returns
 * false so the touched view still handles the event.
 */
package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

public class PostTouchListener2 implements View.OnTouchListener {
    
    public final SecureEditView owner;
    
    public PostTouchListener2(SecureEditView owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.handler.postAtFrontOfQueue(new DelayedTouchTask(this, v));
        return false;
    }
}
