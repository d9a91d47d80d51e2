/*
 * On click, hides the host's keypad layout first and then dispatches one fixed click code through
 * the host.
 */
package com.melvivio.nfilter;

import android.view.View;

public class HideOnClickListener implements View.OnClickListener {
    public final ActionHost host;
    public HideOnClickListener(ActionHost host) {
        this.host = host;
    }
    @Override
    public void onClick(View view) {
        ActionHost.getKeypadLayout(host).setVisibility(View.GONE);
        ActionHost.dispatchClick(host, 203009789166367937L);
    }
}
