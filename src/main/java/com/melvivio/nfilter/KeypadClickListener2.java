/*
 * Click listener that makes the bound button panel send its keys on every click, passing one fixed
 * long code.
 */
package com.melvivio.nfilter;

import android.view.View;

public class KeypadClickListener2 implements View.OnClickListener {
    public final KeypadButtonPanel panel;
    public KeypadClickListener2(KeypadButtonPanel panel) {
        this.panel = panel;
    }
    @Override
    public void onClick(View view) {
        KeypadButtonPanel.triggerSendKeys(panel, -5743565934200411539L);
    }
}
