/*
 * Forwards every click on the view it is attached to to the ActionHost's onReady callback,
 * ignoring which view was clicked.
 */
package com.melvivio.nfilter;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {
    public final ActionHost host;

    public ButtonClickListener(ActionHost actionHost) {
        this.host = actionHost;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.host.onReady();
    }
}
