/*
 * Click handler that forwards every click to the KeyboardHelper's listeners with one fixed code;
 * the clicked view is ignored.
 */
package com.melvivio.nfilter;

import android.view.View;

public class HostClickListener implements View.OnClickListener
{
	public final KeyboardHelper host;

    public HostClickListener(KeyboardHelper ownerObj)
    {
        host = ownerObj;
    }

    @Override
    public void onClick(View view)
    {
        KeyboardHelper.accessNotifyListeners(host, 660169175562888022L);
    }
}
