/*
 * Closes its owner when a broadcast arrives: it adds an int extra to the received intent, hands
 * that same intent back as the owner's result with code 0, and finishes the owner.
 */
package com.melvivio.nfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CloseReceiver extends BroadcastReceiver {
    public final NFilterSerialNum owner;
    
    public CloseReceiver(NFilterSerialNum owner) {
        this.owner = owner;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.putExtra(MessageDecoder.decode(""), 110);
        owner.setResult(0, intent);
        owner.finish();
    }
}
