package com.melvivio.nfilter;

import android.view.View;

public class HideViewClickListener2 implements View.OnClickListener {
    public final LongClickHost host;

    public HideViewClickListener2(LongClickHost host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        LongClickHost.getContainer(this.host).setVisibility(View.GONE);
        LongClickHost.triggerSendKeys(this.host, 203009789166367937L);
    }
}
