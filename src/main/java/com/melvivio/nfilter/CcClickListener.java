/*
 * Click handler that forwards every tap to ShuffledKeypad.notifyListeners with one fixed long
 * code, ignoring which view was clicked.
 */
package com.melvivio.nfilter;

import android.view.View;

public class CcClickListener implements View.OnClickListener {
    public final ShuffledKeypad keypad;

    public CcClickListener(ShuffledKeypad keypad) {
        this.keypad = keypad;
    }

    @Override
    public void onClick(View view) {
        ShuffledKeypad.notifyListeners(this.keypad, -5743565934200411539L);
    }
}
