package com.melvivio.nfilter;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

/** Masks the last shown digit of the number keypad's fields after a delay (100: first field, 200: second). */
public class NumHandler extends Handler {
    public final NFilterNum num;

    public NumHandler(NFilterNum num) {
        this.num = num;
    }

    @Override
    public void handleMessage(Message msg) {
        SecureInputLayout view = NFilterNum.getKeypadViewOf(num);
        if (view != null && (msg.what == 100 || msg.what == 200)) {
            EditText field = msg.what == 100 ? view.mainEditText : view.secondEditText;
            String text = field.getText().toString();
            if (text.length() != 0) {
                text = text.substring(0, text.length() - 1) + Character.toString('\u2022');
                field.setText(text);
                field.setSelection(text.length());
            }
        }
        super.handleMessage(msg);
    }
}
