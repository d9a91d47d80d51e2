package com.melvivio.nfilter;

import android.view.View;

/** Opens the keypad for a view when it is clicked or gains the focus (NFilter.setOnNFilter). */
public class ClickWrapperListener implements View.OnClickListener, View.OnFocusChangeListener {
    public final NFilter filter;
    public final int keyPadMode;
    public final String fieldName;
    public final int maxLength;
    public final String desc;
    public final String maskType;
    public final int charKeyMode;
    public final int requestCode;

    public ClickWrapperListener(NFilter filter, int keyPadMode, String fieldName, int maxLength, String desc,
                                String maskType, int charKeyMode, int requestCode) {
        this.filter = filter;
        this.keyPadMode = keyPadMode;
        this.fieldName = fieldName;
        this.maxLength = maxLength;
        this.desc = desc;
        this.maskType = maskType;
        this.charKeyMode = charKeyMode;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View view) {
        NFilter.launchKeypad(filter, view, keyPadMode, fieldName, maxLength + "", desc, maskType, charKeyMode,
                true, false, 1, requestCode);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            onClick(view);
        }
    }
}
