/*
 * Turns a received broadcast into a Bundle holding the integer 64 and the intent's data string,
 * logs that string, and hands the Bundle to the service callback when one is registered.
 */
package net.melvivio.droidx3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.melvivio.d3o.scan.BundleKeys;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;
import net.melvivio.droidx3.sharedpreferences.PolicySP;

public class PackageInstallReceiver extends BroadcastReceiver {
	
	private final String logTag = PackageInstallReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		DXLog.LOGD(logTag, PolicySP.decode("")+ intent.getDataString());
	    
        Bundle extras = new Bundle();
        // Stores the fixed value 64; the SD-card receiver stores 65 instead.
        extras.putInt(BundleKeys.decode(""), 64);
        extras.putString(PolicySP.decode(""), intent.getDataString());
        extras.putString(BundleKeys.decode(""), PolicySP.decode(""));
        
        // With no callback registered, the broadcast is only logged and nothing is kept for later.
        if (ServiceCallbackController.getServiceCallback() != null) {
        	ServiceCallbackController.getServiceCallback().onPackageInstallReceiverOnReceive(context, extras);
        }
	}
}
