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
		((RendererBase)target).handler.removeMessages(0);
		((RendererBase)target).handler.sendEmptyMessage(0);
		return true;
	}

}
