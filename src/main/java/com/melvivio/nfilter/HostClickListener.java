package com.melvivio.nfilter;

import android.view.View;

public class HostClickListener implements View.OnClickListener
{
	public final NFilterKeypad host;

    public HostClickListener(NFilterKeypad ownerObj)
    {
        host = ownerObj;
    }

    @Override
    public void onClick(View view)
    {
        NFilterKeypad.notifyListenersFor(host, 660169175562888022L);
    }
}
