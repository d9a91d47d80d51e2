/*
 * Click handler that copies the toggle's new checked state into the dialog, then resets the toggle
 * from the dialog's state, so the button shows the state the dialog kept.
 */
package com.melvivio.nfilter;

import android.view.View;
import android.widget.ToggleButton;

public class ToggleButtonClickListener implements View.OnClickListener {
    public final ToggleDialog dialog;

    public ToggleButtonClickListener(ToggleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The cast throws ClassCastException if the view is not a ToggleButton.
        ToggleDialog.setEnabled(this.dialog, ((ToggleButton) view).isChecked());
        ((ToggleButton) view).setChecked(ToggleDialog.isEnabled(this.dialog));
    }
}
