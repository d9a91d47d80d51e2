/*
 * Click handler that sets the ResultHolder's container to GONE, removing it from layout and not
 * just hiding it, and then notifies the holder's listeners with a fixed code.
 */
package com.melvivio.nfilter;

import android.view.View;

public class HideViewClickListener2 implements View.OnClickListener {
    public final ResultHolder host;

    public HideViewClickListener2(ResultHolder host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        ResultHolder.getContainer(this.host).setVisibility(View.GONE);
        ResultHolder.notifyListenersFor(this.host, 203009789166367937L);
    }
}
