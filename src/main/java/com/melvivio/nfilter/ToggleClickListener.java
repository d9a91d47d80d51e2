package com.melvivio.nfilter;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {

	/** 부모 객체 */
	public final SecureKeypadView _host;

	public ToggleClickListener(final SecureKeypadView host) {
		_host = host;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view) {
		SecureKeypadView.setKeys(_host, SecureKeypadView.getKeyOrder(_host),
				true);
	}

}
