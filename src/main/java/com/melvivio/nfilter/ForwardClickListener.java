/*
 * Click listener that ignores the clicked view and calls onReady on the keypad it was built with.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ForwardClickListener implements View.OnClickListener {

	public final ShuffledKeypad target;

	public ForwardClickListener(ShuffledKeypad target) {
		this.target = target;
	}

	@Override
	public void onClick(View v){
		target.onReady();
	}

}
