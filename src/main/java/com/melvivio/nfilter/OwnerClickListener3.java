/*
 * Click handler that notifies the ShuffledKeypad's listeners with a fixed code; the view that was
 * clicked plays no part.
 */
package com.melvivio.nfilter;

import android.view.View;

public class OwnerClickListener3 implements View.OnClickListener
{
    public final ShuffledKeypad owner;

    public OwnerClickListener3(ShuffledKeypad aOwner)
    {
        this.owner = aOwner;
    }

    @Override
    public void onClick(View view)
    {
        ShuffledKeypad.notifyListeners(owner, 7265331176354107495L);
    }
}
