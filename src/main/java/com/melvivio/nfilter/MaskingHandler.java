/*
 * Handler that masks the last character in one of the serial filter view's two edit fields:
 * message 100 acts on editText and 200 on editTextSecond. In each case the last character is
 * replaced by a bullet and the cursor is moved to the end.
 */
package com.melvivio.nfilter;

import android.os.Handler;
import android.os.Message;

public class MaskingHandler extends Handler {
    public final NFilterSerialNum serial;


    public MaskingHandler(NFilterSerialNum serial) {
        this.serial = serial;
    }

    @Override
    public void handleMessage(Message msg) {
        String backspacedSecondReplacedText;
        String backspacedReplacedText;
        switch (msg.what) {
            case 100:
                backspacedReplacedText = NFilterSerialNum.getFilterView(this.serial).editText.getText().toString();
                // An empty field is left untouched, because substring(0, -1) would throw.
                if (backspacedReplacedText.length() != 0) {
                    // Drops the last character and appends a bullet, keeping the length, so "••7"
                    // becomes "•••".
                    backspacedReplacedText = backspacedReplacedText.substring(0, backspacedReplacedText.length() - 1);
                    backspacedReplacedText = backspacedReplacedText + Character.toString('•');
                    NFilterSerialNum.getFilterView(this.serial).editText.setText(backspacedReplacedText);
                    // Placing the selection at the new length puts the cursor after the last
                    // bullet.
                    NFilterSerialNum.getFilterView(this.serial).editText.setSelection(backspacedReplacedText.length());
                    break;
                }
                break;
            case 200:
                backspacedSecondReplacedText = NFilterSerialNum.getFilterView(this.serial).editTextSecond.getText().toString();
                if (backspacedSecondReplacedText.length() != 0) {
                    backspacedSecondReplacedText = backspacedSecondReplacedText.substring(0, backspacedSecondReplacedText.length() - 1);
                    backspacedSecondReplacedText = backspacedSecondReplacedText + Character.toString('•');
                    NFilterSerialNum.getFilterView(this.serial).editTextSecond.setText(backspacedSecondReplacedText);
                    // Same cursor placement for the second field.
                    NFilterSerialNum.getFilterView(this.serial).editTextSecond.setSelection(backspacedSecondReplacedText.length());
                    break;
                }
                break;
            // Other message codes change no text.
            default:
                break;
        }
        // The base handler runs for every message after the switch.
        super.handleMessage(msg);
    }
}
