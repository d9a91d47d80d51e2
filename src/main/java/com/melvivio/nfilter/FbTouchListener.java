package com.melvivio.nfilter;

import android.view.MotionEvent;
import android.view.View;

public class FbTouchListener implements View.OnTouchListener {
    public final int[] indices;
    public final SecureKeypadView keypad;

    public FbTouchListener(SecureKeypadView keypad, int[] indices) {
        this.keypad = keypad;
        this.indices = indices;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == 0) {
            SecureKeypadView.setSelectedIndex(this.keypad, this.keypad.makeTag(10, ((Integer) view.getTag()).intValue()));
            this.keypad.keyButtons[SecureKeypadView.getSelectedIndex(this.keypad)].setPressed(true);
        } else if (event.getAction() == 1) {
            this.keypad.keyButtons[SecureKeypadView.getSelectedIndex(this.keypad)].setPressed(false);
            SecureKeypadView.handleKeyPress(this.keypad, view, this.indices);
        }
        return false;
    }
}
