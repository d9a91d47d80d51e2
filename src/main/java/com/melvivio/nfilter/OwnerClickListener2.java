/*
 * Click handler that passes a second fixed code to ActionHost.dispatchClick, the same code other
 * listeners send to their own owners.
 */
package com.melvivio.nfilter;

import android.view.View;

public class OwnerClickListener2 implements View.OnClickListener
{
    public final ActionHost owner;

    public OwnerClickListener2(ActionHost aOwner)
    {
        this.owner = aOwner;

    }

    @Override
    public void onClick(View view)
    {
        ActionHost.dispatchClick(owner, 7265331176354107495L);
    }
}
