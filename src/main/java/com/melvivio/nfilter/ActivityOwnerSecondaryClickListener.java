/*
 * Click listener that, on every tap, asks the owning KeyboardHelper to set its key state using a
 * fixed long code.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ActivityOwnerSecondaryClickListener implements View.OnClickListener {

    public final KeyboardHelper owner;

    public ActivityOwnerSecondaryClickListener(KeyboardHelper o) { owner = o; }

    public void onClick(View v) {
        KeyboardHelper.accessSetKeyState(owner, -339311549335331991L);
    }
}
