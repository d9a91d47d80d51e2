/*
 * Click handler that passes the host's currently selected index back to the host through
 * dispatchClick, ignoring the clicked view.
 */
package com.melvivio.nfilter;

import android.view.View;

public class VaClearClickListener implements View.OnClickListener {
    public final ActionHost host;

    public VaClearClickListener(ActionHost host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        ActionHost.dispatchClick(this.host, ActionHost.getSelectedIndex(this.host));
    }
}
