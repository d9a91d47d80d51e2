/*
 * Click handler that sets the panel's container to GONE (8) and only then calls triggerSendKeys
 * with a fixed code.
 */
package com.melvivio.nfilter;

import android.view.View;

public class IgHideClickListener implements View.OnClickListener {
    public final KeypadButtonPanel panel;

    public IgHideClickListener(KeypadButtonPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        KeypadButtonPanel.getContainer(this.panel).setVisibility(8);
        KeypadButtonPanel.triggerSendKeys(this.panel, 203009789166367937L);
    }
}
