/*
 * Click handler that asks ResultHolder to build a new key layout and immediately applies it to the
 * same owner.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener
{
    public final ResultHolder owner;

    public ReloadClickListener(ResultHolder aOwner)
    {
        this.owner = aOwner;
    }

    @Override
    public void onClick(View view)
    {
        ResultHolder.applyKeyLayoutFor(owner, ResultHolder.buildKeyLayoutFor(owner));
    }
}
