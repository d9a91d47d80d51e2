/*
 * Click handler that notifies the DigitKeypadView's listeners with a fixed code, the same one
 * OwnerClickListener3 sends to ShuffledKeypad.
 */
package com.melvivio.nfilter;

import android.view.View;

public class OwnerClickListener6 implements View.OnClickListener
{
    public final DigitKeypadView owner;

    public OwnerClickListener6(DigitKeypadView digitKeypadView)
    {
        owner = digitKeypadView;
    }

    @Override
    public void onClick(View view)
    {
        DigitKeypadView.notifyListenersOf(owner, 7265331176354107495L);
    }
}
