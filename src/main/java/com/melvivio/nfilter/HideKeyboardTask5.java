package com.melvivio.nfilter;

import android.view.inputmethod.InputMethodManager;

public class HideKeyboardTask5 implements Runnable {
    public final SecureInputLayout owner;
    
    public HideKeyboardTask5(SecureInputLayout owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        InputMethodManager m = (InputMethodManager) SecureInputLayout.getActivity(owner).getSystemService(TextDecoder.decode(""));
        m.hideSoftInputFromWindow(owner.secondEditText.getWindowToken(), 2);
    }
}
