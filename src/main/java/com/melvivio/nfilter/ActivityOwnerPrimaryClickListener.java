/*
 * Click listener that forwards every tap to the owning KeyboardHelper's listener notification with
 * a fixed long code, ignoring the tapped view.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ActivityOwnerPrimaryClickListener implements View.OnClickListener {

    public final KeyboardHelper owner;

    public ActivityOwnerPrimaryClickListener(KeyboardHelper o) { owner = o; }

    public void onClick(View v) {
        KeyboardHelper.accessNotifyListeners(owner, 7265331176354107495L);
    }
}
