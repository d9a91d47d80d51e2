/*
 * Runnable that gets the InputMethodManager through the owner's activity and hides the soft
 * keyboard for the input field's window; HIDE_NOT_ALWAYS leaves it open if it was shown with
 * SHOW_FORCED.
 */
package com.melvivio.nfilter;

import android.view.inputmethod.InputMethodManager;

public class SecureEditHideKeyboardTask implements Runnable {

    public final SecureEditView owner;

    public SecureEditHideKeyboardTask(SecureEditView v) { owner = v; }

    public void run() {
        InputMethodManager imm = (InputMethodManager) SecureEditView.getActivity(owner)
                .getSystemService(ConfigBuilder.decode(""));
        imm.hideSoftInputFromWindow(owner.inputField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
