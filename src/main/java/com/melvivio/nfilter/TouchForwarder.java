/*
 * Passes each touch to the helper's gesture detector unless the display mode is 2 or no detector
 * exists.
 */
package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

public class TouchForwarder implements View.OnTouchListener {
	public final KeyboardHelper helper;

	public TouchForwarder(KeyboardHelper keyboardHelper) {
		this.helper = keyboardHelper;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (helper.settings.getDisplayMode() != 2 && KeyboardHelper.getGestureDetector(helper) != null) {
			KeyboardHelper.getGestureDetector(helper).onTouchEvent(event);
		}
		// Always returns true, so the view consumes every touch even when nothing is forwarded.
		return true;
	}
}
