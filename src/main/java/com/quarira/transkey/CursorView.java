/*
 * Blinks a cursor by flipping the view's background between black and transparent every 500 ms
 * while the view is attached; a Timer thread ticks and posts each toggle through the Handler, so
 * the view changes on the Handler's thread.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class CursorView extends ImageView {
	private boolean cursorVisible = true;
	private TimerTask blinkTask;
	private Handler handler = new Handler();
	Timer timer = new Timer();

	public CursorView(Context context) {
		super(context);
	}

	public CursorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void startBlinking() {
		blinkTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						toggleCursor();
					}
				});
			}
		};
		// A cancelled Timer cannot be scheduled again, so a fresh one replaces it on each attach,
		// and no second timer is left running.
		timer.cancel();
		timer = new Timer();
		timer.scheduleAtFixedRate(blinkTask, 0, 500);
	}

	private void toggleCursor() {
		// The first tick runs at zero delay and paints black, because cursorVisible starts true.
		setBackgroundColor(cursorVisible ? Color.BLACK : Color.TRANSPARENT);
		cursorVisible = !cursorVisible;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startBlinking();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
		timer.purge();
	}
}
