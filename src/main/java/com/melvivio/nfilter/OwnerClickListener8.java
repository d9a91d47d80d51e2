package com.melvivio.nfilter;

import android.view.View;

public class OwnerClickListener8 implements View.OnClickListener
{
    public final NFilterKeypad owner;

    public OwnerClickListener8(NFilterKeypad aOwner)
    {
        this.owner = aOwner;

    }

    @Override
    public void onClick(View view)
    {
        NFilterKeypad.dismissPopupsOf(owner);
        NFilterKeypad.onKeyPressOf(owner, view);
    }
}
