/*
 * Click handler that calls KeypadButtonPanel.triggerSendKeys with a fixed code, the same one
 * ActionHost's first click listener uses.
 */
package com.melvivio.nfilter;

import android.view.View;

public class OwnerClickListener4 implements View.OnClickListener
{
    public final KeypadButtonPanel owner;

    public OwnerClickListener4(KeypadButtonPanel aOwner)
    {
        this.owner = aOwner;
    }

    @Override
    public void onClick(View view)
    {
        KeypadButtonPanel.triggerSendKeys(owner, -5743565934200411539L);
    }
}
