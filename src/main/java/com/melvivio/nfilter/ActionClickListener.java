/*
 * Click listener that forwards every click on its view to the helper's listener notification,
 * always passing the same fixed long code.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final KeyboardHelper helper;
    public ActionClickListener(KeyboardHelper helper) {
        this.helper = helper;
    }
    @Override
    public void onClick(View view) {
        KeyboardHelper.accessNotifyListeners(helper, 7265331176354107495L);
    }
}
