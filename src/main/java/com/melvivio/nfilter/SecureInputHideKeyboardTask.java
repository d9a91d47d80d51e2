/*
 * Hides the soft keyboard for the window holding the owner's second edit text, using the
 * activity's input method service; flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
 */
package com.melvivio.nfilter;

import android.view.inputmethod.InputMethodManager;

public class SecureInputHideKeyboardTask implements Runnable {
    public final SecureInputLayout owner;
    
    public SecureInputHideKeyboardTask(SecureInputLayout owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        InputMethodManager m = (InputMethodManager) SecureInputLayout.getActivity(owner).getSystemService(TextDecoder.decode(""));
        m.hideSoftInputFromWindow(owner.secondEditText.getWindowToken(), 2);
    }
}
