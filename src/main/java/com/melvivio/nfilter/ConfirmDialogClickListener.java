/*
 * Persists the confirmed on/off choice and, when it is on, shows the current connection parameters
 * in a message dialog. The field name hides the type name, so every static call on ToggleDialog is
 * written with its full package name.
 */
package com.melvivio.nfilter;

import android.content.DialogInterface;

import java.util.Map;

public class ConfirmDialogClickListener implements DialogInterface.OnClickListener
{
    /**
     * Dialog whose context and enabled flag drive each click; set once in the constructor.
     */
    public final ToggleDialog ToggleDialog;

    public ConfirmDialogClickListener(com.melvivio.nfilter.ToggleDialog hc)
    {
        this.ToggleDialog = hc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The enabled flag is saved on every confirm, whether it is on or off.
        BooleanFileStore booleanFileStore = new BooleanFileStore(
                com.melvivio.nfilter.ToggleDialog.getContext(ToggleDialog));
        booleanFileStore.saveBoolean(com.melvivio.nfilter.ToggleDialog.isEnabled(ToggleDialog));

        // Connection parameters are only looked up when the saved flag is on.
        if (com.melvivio.nfilter.ToggleDialog.isEnabled(ToggleDialog))
        {
            Map<String, String> map = new NetworkInfoProvider().getConnectionParams(
                    com.melvivio.nfilter.ToggleDialog.getContext(ToggleDialog));

            // A null map means no parameters are available, so no message dialog is shown.
            if (map != null)
                ToggleDialog.showMessageDialog(map);
        }
    }
}
