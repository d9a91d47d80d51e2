package com.melvivio.nfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Closes the number keypad when NFilter.finish() broadcasts. */
public class KeyReceiver extends BroadcastReceiver {
    public final NFilterNum owner;

    public KeyReceiver(NFilterNum owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.putExtra(TextCodec.decodeString(""), 110);
        owner.setResult(0, intent);
        owner.finish();
    }
}
