/*
 * Click handler that passes a fixed code to ActionHost.dispatchClick; the clicked view is ignored.
 */
package com.melvivio.nfilter;

import android.view.View;

public class OwnerClickListener implements View.OnClickListener
{
    public final ActionHost owner;

    public OwnerClickListener(ActionHost aOwner)
    {
        this.owner = aOwner;
    }

    @Override
    public void onClick(View view)
    {
        ActionHost.dispatchClick(owner, -5743565934200411539L);
    }
}
