/*
 * On click, hides the helper's container (GONE, so it gives up its layout space) and then notifies
 * the helper's listeners with a fixed focus value.
 */
package com.melvivio.nfilter;

import android.view.View;

public class HideClickListener implements View.OnClickListener {
	public final KeyboardHelper helper;

	public HideClickListener(KeyboardHelper keyboardHelper) {
		this.helper = keyboardHelper;
	}

	@Override
	public void onClick(View v) {
		KeyboardHelper.getContainer(helper).setVisibility(View.GONE);
		KeyboardHelper.accessNotifyListeners(helper, 203009789166367937L);
	}
};
