/*
 * Click handler that reshuffles the ShuffledKeypad: it fetches new indices, refreshes the buttons
 * with them, then notifies listeners with code 1000.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ShuffledKeypadReshuffleNotifyListener implements View.OnClickListener
{
    public final ShuffledKeypad owner;

    public ShuffledKeypadReshuffleNotifyListener(ShuffledKeypad aOwner)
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
