/*
 * Click handler that sends one fixed long code to the host through dispatchClick, ignoring the
 * clicked view.
 */
package com.melvivio.nfilter;

import android.view.View;

public class VaClickListener implements View.OnClickListener {
    public final ActionHost host;

    public VaClickListener(ActionHost host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        ActionHost.dispatchClick(this.host, -5743565934200411539L);
    }
}
