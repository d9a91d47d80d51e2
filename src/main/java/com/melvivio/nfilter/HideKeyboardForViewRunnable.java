/*
 * Runnable that hides the soft keyboard attached to one view's window, getting the input method
 * service from the activity of the listener's owner.
 */
package com.melvivio.nfilter;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HideKeyboardForViewRunnable implements Runnable {
    public final View view;
    public final TouchPostListener listener;

    public HideKeyboardForViewRunnable(TouchPostListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    /**
     * The service name is decoded at run time and cast to InputMethodManager; flag 2 is
     * HIDE_NOT_ALWAYS, so a keyboard shown with SHOW_FORCED stays up.
     */
    @Override
    public void run() {
        ((InputMethodManager) SecureInputLayout.getActivity(listener.owner)
                .getSystemService(ViewUtils.decodeString("")))
                .
                hideSoftInputFromWindow(this.view.getWindowToken(), 2);
    }
}
