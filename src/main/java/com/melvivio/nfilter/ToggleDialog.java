/*
 * Builds AlertDialogs from string maps. showDialog inflates a layout whose id is read from the map
 * and sets a ToggleButton inside it from a boolean loaded by BooleanFileStore. showMessageDialog
 * shows a plain message instead. The enabled flag is shared state: initToggle sets it, static
 * accessors expose it along with the context and activity, and each click listener is given this
 * instance.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.util.NFilterLOG;

import java.util.Map;

public class ToggleDialog {
    private Activity activity;
    private Context context;
    private boolean enabled;
    private String packageName;
    private View view;

    public ToggleDialog(Context context, String string) {
        this.context = null;
        this.activity = null;
        this.packageName = null;
        this.view = null;
        this.enabled = false;
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException. The activity
        // supplies the layout inflater and resources.
        this.activity = (Activity) context;
        this.packageName = string;
    }

    public static Activity getActivity(ToggleDialog toggleDialog) {
        return toggleDialog.activity;
    }

    public static Context getContext(ToggleDialog toggleDialog) {
        return toggleDialog.context;
    }

    public static boolean isEnabled(ToggleDialog toggleDialog) {
        return toggleDialog.enabled;
    }

    /**
     * Returns the stored value, so a caller can set it and use it in one expression.
     */
    public static boolean setEnabled(ToggleDialog toggleDialog, boolean bl) {
        toggleDialog.enabled = bl;
        return bl;
    }

    private void initToggle() {
        // If loading fails, the exception is only logged and enabled keeps its earlier value
        // (false on a new instance), so the toggle still appears.
        try {
            this.enabled = new BooleanFileStore(this.context).loadBoolean();
        }
        catch (Exception e) {
            NFilterLOG.i(StringDecoder.decodeString(""),
                    new StringBuilder().insert(0, NFilterTO.decodeString("")).append(e).toString());
        }
        // The button id is found by resource name in packageName's resources, so view must already
        // be inflated before this runs.
        ToggleButton button = (ToggleButton) this.view.findViewById(this.activity.getResources()
                .getIdentifier(StringDecoder.decodeString(""), NFilterTO.decodeString(""), this.packageName));
        // The toggle starts in the loaded state, and its click listener receives this dialog.
        button.setChecked(this.enabled);
        button.setOnClickListener(new ToggleButtonClickListener(this));
    }

    public void showDialog(Map<String, String> map) {
        // Integer.parseInt throws NumberFormatException on a missing key or non-numeric value,
        // before any dialog is built.
        int layoutId = Integer.parseInt(map.get(StringDecoder.decodeString("")));
        Integer.parseInt(map.get(NFilterTO.decodeString("")));
        String title = map.get(StringDecoder.decodeString(""));
        String positiveText = map.get(NFilterTO.decodeString(""));
        String negativeText = map.get(StringDecoder.decodeString(""));
        String message = map.get(NFilterTO.decodeString(""));
        // Inflated with no parent and stored in view before initToggle, which reads it.
        this.view = this.activity.getLayoutInflater().inflate(layoutId, null);
        this.initToggle();
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // The positive button gets a ConfirmDialogClickListener and the negative button a
        // DialogClickListener, both bound to this instance.
        builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(title).setPositiveButton(positiveText, new ConfirmDialogClickListener(this));
        builder.setNegativeButton(negativeText, new DialogClickListener(this));
        builder.setView(this.view).show();
    }

    public void showMessageDialog(Map<String, String> map) {
        String title = map.get(StringDecoder.decodeString(""));
        String positiveText = map.get(NFilterTO.decodeString(""));
        String negativeText = map.get(StringDecoder.decodeString(""));
        String message = map.get(NFilterTO.decodeString(""));
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // No view is inflated and enabled is left unchanged. Both buttons use a
        // DialogClickListener.
        builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(title).setMessage(message).setPositiveButton(positiveText, new DialogClickListener(this));
        builder.setNegativeButton(negativeText, new DialogClickListener(this)).show();
    }
}
