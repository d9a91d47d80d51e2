package com.melvivio.nfilter;

import android.view.View;

public class OwnerClickListener5 implements View.OnClickListener
{
    public final ShuffledKeypad owner;

    public OwnerClickListener5(ShuffledKeypad aOwner)
    {
        this.owner = aOwner;
    }

    @Override
    public void onClick(View view)
    {
        ShuffledKeypad.refreshButtons(owner, ShuffledKeypad.fetchShuffledIndices(owner), true);
        ShuffledKeypad.notifyListeners( owner, 1000L );
    }
}
