package com.melvivio.nfilter;

import android.view.View;

public class TopActionClickListener implements View.OnClickListener {
    public final ActionHost host;

    public TopActionClickListener(ActionHost host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        ActionHost.dispatchClick(this.host, 7265331176354107495L);
    }
}
