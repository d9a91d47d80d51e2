/*
 * Click handler that calls KeypadButtonPanel.triggerSendKeys with one fixed code, ignoring the
 * clicked view.
 */
package com.melvivio.nfilter;

import android.view.View;

public class IgClickListener implements View.OnClickListener {
    public final KeypadButtonPanel panel;

    public IgClickListener(KeypadButtonPanel panel) {
        this.panel = panel;
    }


    @Override
    public void onClick(View v) {
        KeypadButtonPanel.triggerSendKeys(panel, 660169175562888022L);
    }
}
