/*
 * Cuts a fixed-length prefix off the intent's data URI to get a path, logs it, and passes a Bundle
 * holding 65 and that path to the service callback when one is registered.
 */
package net.melvivio.droidx3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;
import net.melvivio.droidx3.provide.Const;
import net.melvivio.droidx3.sharedpreferences.PolicySP;

public class SDCardMountedReceiver extends BroadcastReceiver {
	private final String logTag = SDCardMountedReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Needs a non-null data URI whose string is at least as long as the decoded prefix;
		// otherwise getData() or substring throws.
		String path = intent.getData().toString().substring(PolicySP.decode("").length());
		DXLog.LOGD(logTag, Const.decode("")+path);
		
		Bundle extras = new Bundle();
        extras.putInt(PolicySP.decode(""), 65);
        extras.putString(Const.decode(""), path);
        extras.putString(PolicySP.decode(""), Const.decode(""));
        
        if (ServiceCallbackController.getServiceCallback() != null) {
        	// The path goes both inside the Bundle and as a separate argument.
        	ServiceCallbackController.getServiceCallback().onSDCardMountedReceiverOnReceive(context, extras, path);
        }
	}
}
