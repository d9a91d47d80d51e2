package com.melvivio.nfilter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Hides the soft keyboard the touched field would open. */
public class DelayedTouchTask implements Runnable {
    public final PostTouchListener2 listener;
    public final View view;

    public DelayedTouchTask(PostTouchListener2 listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 2);
    }
}
