/*
 * Click handler that notifies the DigitKeypadView's listeners with another fixed code, separate
 * from the hide and OwnerClickListener6 codes.
 */
package com.melvivio.nfilter;

import android.view.View;

public class OwnerClickListener7 implements View.OnClickListener
{
    public final DigitKeypadView owner;

    public OwnerClickListener7(DigitKeypadView aOwner)
    {
        owner = aOwner;
    }

    @Override
    public void onClick(View view)
    {
        DigitKeypadView.notifyListenersOf(owner, -5743565934200411539L);
    }
}
