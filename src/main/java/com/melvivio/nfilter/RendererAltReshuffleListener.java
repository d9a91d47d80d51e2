/*
 * On each click, generates a new key order for the host renderer and applies it with the flag set
 * to true.
 */
package com.melvivio.nfilter;

import android.view.View;

public class RendererAltReshuffleListener implements View.OnClickListener {

	/** 부모 객체 */
	public final RendererAlt _host;

	public RendererAltReshuffleListener(final RendererAlt host) {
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
