/*
 * Handles a broadcast by adding an integer extra of 110 to the received intent. It sets that
 * intent as the NFilterChar activity's result with code 0 (Activity.RESULT_CANCELED) and then
 * finishes the activity.
 */
package com.melvivio.nfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FinishResultReceiver extends BroadcastReceiver {
    public final NFilterChar filterChar;

    public FinishResultReceiver(NFilterChar nFilterChar) {
        this.filterChar = nFilterChar;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        intent.putExtra(ConfigBuilder.decode(""), 110);
        this.filterChar.setResult(0, intent);
        this.filterChar.finish();
    }
}
