/*
 * Click handler that dispatches the host's selected index and then the code 1000, in that order.
 */
package com.melvivio.nfilter;

import android.view.View;

public class VaResetClickListener implements View.OnClickListener {
    public final ActionHost host;

    public VaResetClickListener(ActionHost host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        ActionHost.dispatchClick(this.host, ActionHost.getSelectedIndex(this.host));
        // Sent second, after the selected index has been dispatched.
        ActionHost.dispatchClick(this.host, 1000L);
    }
}
