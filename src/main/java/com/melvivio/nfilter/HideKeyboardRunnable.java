/*
 * Runnable that hides the soft keyboard for the layout's second edit field, looking up the input
 * method service by a decoded name on the layout's activity.
 */
package com.melvivio.nfilter;

import android.view.inputmethod.InputMethodManager;

public class HideKeyboardRunnable implements Runnable {
    public final NFilterInputLayout layout;

    public HideKeyboardRunnable(NFilterInputLayout layout) {
        this.layout = layout;
    }

    /**
     * Flag 2 is HIDE_NOT_ALWAYS; the window token is read when run() executes, not when the
     * runnable is built.
     */
    @Override
    public void run() {
        ((InputMethodManager) NFilterInputLayout.getActivity(layout)
                .getSystemService(FilterController.decode(""))).hideSoftInputFromWindow(layout.editTextSecond.getWindowToken(), 2);
    }
}
