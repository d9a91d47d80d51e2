/*
 * Keeps one process-wide receiver that tracks a plugged flag from broadcasts whose int extra is 0
 * or 1. getInstance creates the single instance bound to the first context passed. register
 * subscribes it through that context, and onReceive updates the flag. unregister detaches it,
 * clears the flag and drops the instance, so the next getInstance builds a fresh one. The enabled
 * flag is only stored and read back here.
 */
package com.melvivio.nfilter.util;

import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvivio.nfilter.NFilterInputLayout;
import com.melvivio.nfilter.NSaferCrypto;

public class HeadSetIntentReceiver extends BroadcastReceiver {

    /**
     * Shared instance; unregister sets it to null so that a later getInstance binds a new context.
     */
    private static HeadSetIntentReceiver instance;
    private Context context;
    private boolean enabled = false;
    private boolean headsetPlugged = false;

    private HeadSetIntentReceiver(){}
    private HeadSetIntentReceiver(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore
     * their context argument.
     */
    public synchronized static HeadSetIntentReceiver getInstance(Context context){
        if(instance == null){
            instance = new HeadSetIntentReceiver(context);
        }
        return instance;
    }

    public void register(){
        IntentFilter headsetFilter = new IntentFilter(NFilterInputLayout.decodeString(""));
        // sent by the system: exported, as API 33+ wants it said
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(HeadSetIntentReceiver.this, headsetFilter, Context.RECEIVER_EXPORTED);
        else context.registerReceiver(HeadSetIntentReceiver.this, headsetFilter);
    }

    public void unregister(){
        // Errors from unregistering, for example a receiver that was never registered, are
        // swallowed, and the state below is reset either way.
        try {
            if(context != null){
                context.unregisterReceiver(HeadSetIntentReceiver.this);
            }
        }
        catch (Exception e){
            //do nothing...
        }
        headsetPlugged = false;
        instance = null;
        context = null;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public boolean getHeadsetPlugged(){
        return headsetPlugged;
    }

    public boolean getEnabled(){
        return this.enabled;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(NSaferCrypto.decodeString(""))) {
            // A missing extra yields -1, which matches neither case, so headsetPlugged keeps its
            // last value.
            int state = intent.getIntExtra(NFilterInputLayout.decodeString(""), -1);
            switch (state) {
                case 0:
                    headsetPlugged = false; // not connected
                    break;
                case 1:
                    headsetPlugged = true; // plugged in
                    break;
            }
        }
    }
}
