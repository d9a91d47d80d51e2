/*
 * Click listener that ignores the clicked view and notifies the target DigitKeypadView's listeners
 * with one fixed long constant.
 */
package com.melvivio.nfilter;

import android.view.View;

public class TimedClickListener implements View.OnClickListener {

	public final DigitKeypadView target;

	public TimedClickListener(DigitKeypadView target) {

		this.target = target;

	}

	@Override
	public void onClick(View v) {

		DigitKeypadView.notifyListenersOf(target, 660169175562888022L);

	}

}
