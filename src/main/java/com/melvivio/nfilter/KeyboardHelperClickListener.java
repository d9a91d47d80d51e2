/*
 * Click listener that first dismisses the owning KeyboardHelper's popups and only then notifies
 * its listeners with a fixed code, so the popups are gone before any listener runs.
 */
package com.melvivio.nfilter;

import android.view.View;

public class KeyboardHelperClickListener implements View.OnClickListener {

    public final KeyboardHelper owner;

    public KeyboardHelperClickListener(KeyboardHelper h) { owner = h; }

    public void onClick(View v) {
        KeyboardHelper.accessDismissPopups(owner);
        KeyboardHelper.accessNotifyListeners(owner, -5743565934200411539L);
    }
}
