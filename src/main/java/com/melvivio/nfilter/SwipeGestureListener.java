/*
 * Detects diagonal flings and passes them to the GestureTouchListener owner: up-left calls
 * isMasked, down-right calls isHooked. Either result becomes the fling's return value.
 */
package com.melvivio.nfilter;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipe Gesture 감지 리스너
 *
 */
public final class SwipeGestureListener
    extends GestureDetector.SimpleOnGestureListener
{
    public final GestureTouchListener owner;

    SwipeGestureListener(GestureTouchListener objTouch)
    {
        owner = objTouch;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return super.onDown(e);
    }

	/**
	 * 대각선 Swipe 방향에 따라 owner 의 처리를 호출한다.
	 * 
	 *   1. Bottom-Right --> Top-Left : isMasked()
	 *   2. Top-Left --> Bottom-Right : isHooked()
	 */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
		// Stays false when neither diagonal matches or an exception is caught, so the fling is not
		// consumed.
		boolean returnValue = false;
		// gesture detection
		float diffY;
		float diffX;
		try
		{
			diffY = e2.getY() - e1.getY();			// Swipe 길이 
            diffX = e2.getX() - e1.getX();			// Swipe 너비
            // Bottom-Right --> Top-Left	 
            if (diffX < 0 && diffY < 0 
            			  && Math.abs(diffX) > 100
            			  && Math.abs(diffY) > 100
            			  && Math.abs(velocityX) > 100 && Math.abs(velocityY) > 100 ) {
				returnValue = owner.isMasked();
			}
			// Top-Left --> Bottom-Right 
            if (diffX > 0 && diffY > 0 
            			  && Math.abs(diffX) > 100
            			  && Math.abs(diffY) > 100
            			  && Math.abs(velocityX) > 100 && Math.abs(velocityY) > 100  ) {
				returnValue = owner.isHooked();
			}

		}
		catch (Exception e)
		{
		    // Any exception, such as a null start event, is logged and the fling returns false.
		    e.printStackTrace();
		}

		return returnValue;
	}
	
}
