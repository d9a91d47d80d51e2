/*
 * Click listener that ignores the clicked view and calls onReady on the DigitKeypadView given at
 * construction.
 */
package com.melvivio.nfilter;

import android.view.View;

public class RefreshClickListener implements View.OnClickListener{

    public final DigitKeypadView target;

    public RefreshClickListener(DigitKeypadView target) {
        this.target = target;
    }

    @Override
    public void onClick(View v){
        target.onReady();
    }

}
