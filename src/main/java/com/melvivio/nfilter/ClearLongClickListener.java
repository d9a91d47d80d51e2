package com.melvivio.nfilter;

import android.view.View;

/** Repeats the delete while the clear key is held. */
public class ClearLongClickListener implements View.OnLongClickListener {
    public final RendererAlt owner;

    public ClearLongClickListener(RendererAlt owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View view) {
        owner.handler.removeMessages(0);
        owner.handler.sendEmptyMessage(0);
        return true;
    }
}
