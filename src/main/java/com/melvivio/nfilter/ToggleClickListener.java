package com.melvivio.nfilter;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {

	/** 부모 객체 */
	public final RendererAlt _host;

	public ToggleClickListener(final RendererAlt host) {
		_host = host;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view) {
		RendererAlt.applyKeysFor(_host, RendererAlt.generateKeyOrderFor(_host),
				true);
	}

}
