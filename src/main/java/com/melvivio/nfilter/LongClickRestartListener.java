/*
 * On a long click, dismisses popups through KeyboardHelper, drops any queued message 0 on the
 * helper's handler, and queues a fresh one.
 */
package com.melvivio.nfilter;

import android.view.View;

public class LongClickRestartListener implements View.OnLongClickListener {

	public final KeyboardHelper target;

	public LongClickRestartListener(KeyboardHelper target) {
		this.target = target;
	}

	@Override
	public boolean onLongClick(View v) {
		KeyboardHelper.accessDismissPopups(target);
		target.handler.removeMessages(0);
		target.handler.sendEmptyMessage(0);
		// Returning true consumes the long click.
		return true;
	}

}
