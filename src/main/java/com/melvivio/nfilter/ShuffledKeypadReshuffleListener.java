/*
 * Click handler that fetches a new shuffled index order from the keypad and redraws its buttons
 * with it, passing true as the flag.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ShuffledKeypadReshuffleListener implements View.OnClickListener {
    public final ShuffledKeypad keypad;

    public ShuffledKeypadReshuffleListener(ShuffledKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public void onClick(View view) {
        ShuffledKeypad.refreshButtons(this.keypad, ShuffledKeypad.fetchShuffledIndices(this.keypad), true);
    }
}
