package com.melvivio.nfilter;

import android.view.View;

public class ToggleClickListener2 implements View.OnClickListener {
    public final ShuffledKeypad keypad;

    public ToggleClickListener2(ShuffledKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public void onClick(View view) {
        ShuffledKeypad.refreshButtons(this.keypad, ShuffledKeypad.fetchShuffledIndices(this.keypad), true);
    }
}
