/*
 * Turns a click on its view into a single call to the host's static click dispatch, tagged with a
 * fixed long code.
 */
package com.melvivio.nfilter;

import android.view.View;

public class CancelClickListener2 implements View.OnClickListener {

	/** 부모 객체 */
	public final ActionHost _host;

	public CancelClickListener2(final ActionHost host) {
		_host = host;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		ActionHost.dispatchClick(_host, 7265331176354107495L);
	}
}
