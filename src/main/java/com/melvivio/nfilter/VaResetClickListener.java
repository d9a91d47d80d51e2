package com.melvivio.nfilter;

import android.view.View;

public class VaResetClickListener implements View.OnClickListener {
    public final ActionHost host;

    public VaResetClickListener(ActionHost host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        ActionHost.notifyListeners(this.host, ActionHost.getPendingValue(this.host));
        ActionHost.notifyListeners(this.host, 1000L);
    }
}
