package com.melvivio.nfilter;

import android.view.View;

/** Deletes the last entry. */
public class LangClickListener implements View.OnClickListener {
    public final KeypadButtonPanel panel;

    public LangClickListener(KeypadButtonPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.onReady();
    }
}
