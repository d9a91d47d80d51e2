/*
 * Hides the soft keyboard from the given view's window with flag 2
 * (InputMethodManager.HIDE_NOT_ALWAYS). The manager comes from a system service looked up through
 * the activity of the owning listener's layout.
 */
package com.melvivio.nfilter;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HideKeyboardTask4 implements Runnable {
    public final SbTouchListener owner;
    public final View view;

    public HideKeyboardTask4(SbTouchListener inputLayoutTouchListener, View view) {
        this.owner = inputLayoutTouchListener;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        ((InputMethodManager) NFilterInputLayout.getActivity(this.owner.layout).getSystemService(NFilterInputLayout.decodeString(""))).hideSoftInputFromWindow(view.getWindowToken(), 2);
    }
}
