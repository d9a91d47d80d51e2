package com.melvivio.nfilter;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener
{
    public final LongClickHost owner;

    public ReloadClickListener(LongClickHost aOwner)
    {
        this.owner = aOwner;
    }

    @Override
    public void onClick(View view)
    {
        owner.reload();
    }
}
