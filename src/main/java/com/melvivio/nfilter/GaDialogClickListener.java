/*
 * Dialog button handler that, for the positive button only, dismisses the controller's dialog if
 * it is showing and then ends the controller with error code 990.
 */
package com.melvivio.nfilter;

import android.content.DialogInterface;

public class GaDialogClickListener implements DialogInterface.OnClickListener {
    public final RendererBase controller;

    public GaDialogClickListener(RendererBase controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE; the other buttons do nothing here.
        if (which == -1) {
            if (this.controller.dialog != null && this.controller.dialog.isShowing()) {
                this.controller.dialog.dismiss();
                dialog.dismiss();
                // Clearing the field makes a later isShowing check skip this dialog.
                this.controller.dialog = null;
            }
            // Runs even when no dialog was showing.
            this.controller.finishWithError(990);
        }
    }
}
