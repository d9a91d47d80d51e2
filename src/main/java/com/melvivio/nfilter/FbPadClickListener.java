package com.melvivio.nfilter;

import android.view.View;

public class FbPadClickListener implements View.OnClickListener {
    public final int[] indices;
    public final SecureKeypadView keypad;

    public FbPadClickListener(SecureKeypadView keypad, int[] indices) {
        this.keypad = keypad;
        this.indices = indices;
    }

    @Override
    public void onClick(View view) {
        SecureKeypadView.handleKeyPress(this.keypad, view, this.indices);
    }
}
