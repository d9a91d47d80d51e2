/*
 * On click, closes the host's popups, applies a key state with a fixed code and the flag true,
 * then notifies the host's listeners with 1000L. The three calls run in that order.
 */
package com.melvivio.nfilter;

import android.view.View;

public class SubmitClickListener implements View.OnClickListener {

	/** 부모 객체 */
	public final KeyboardHelper _host;

	public SubmitClickListener(KeyboardHelper host) {
		_host = host;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		KeyboardHelper.accessDismissPopups(_host);
		KeyboardHelper.accessApplyKeyState(_host, -339311549335331991L, true);
		KeyboardHelper.accessNotifyListeners(_host, 1000L);
	}
}
