package com.melvivio.nfilter;

import android.view.View;

public class ConfirmClickListener implements View.OnClickListener {
    public final SecureKeypadView keypadView;
    public ConfirmClickListener(SecureKeypadView keypadView) {
        this.keypadView = keypadView;
    }
    @Override
    public void onClick(View view) {
        SecureKeypadView.notifyKeyListeners(keypadView, -5743565934200411539L);
    }
}
