/*
 * Click handler that hides the DigitKeypadView container with GONE, so it takes no layout space,
 * and then notifies the view's listeners with a fixed code.
 */
package com.melvivio.nfilter;

import android.view.View;

public class HideViewClickListener implements View.OnClickListener
{
    public final DigitKeypadView owner;

    public HideViewClickListener(DigitKeypadView aOwner)
    {
        this.owner = aOwner;
    }

    @Override
    public void onClick(View view)
    {
        DigitKeypadView.getContainer(owner).setVisibility(View.GONE);
        DigitKeypadView.notifyListenersOf(owner, 203009789166367937L);
    }
}
