/*
 * Forwards each click to ShuffledKeypad.onKeyPressed, passing the bound keypad, the clicked view
 * and the positions array fixed at construction.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ArrayClickListener implements View.OnClickListener {

    public final ShuffledKeypad target;
    public final int [] positions;

    public ArrayClickListener(ShuffledKeypad target, int[] pos) {
        this.target = target;
        this.positions = pos;
    }

    @Override
    public void onClick(View v){
        ShuffledKeypad.onKeyPressed(target, v, positions);
    }

}
