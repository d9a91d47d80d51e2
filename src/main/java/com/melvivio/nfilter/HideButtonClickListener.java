package com.melvivio.nfilter;

import android.view.View;

/** Hides the serial keypad and tells the listeners. */
public class HideButtonClickListener implements View.OnClickListener {
    public final ResultHolder owner;

    public HideButtonClickListener(ResultHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ResultHolder.getContainer(owner).setVisibility(View.GONE);
        ResultHolder.notifyListenersFor(owner, 203009789166367937L);
    }
}
