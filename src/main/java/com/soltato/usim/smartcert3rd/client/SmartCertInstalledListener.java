package com.soltato.usim.smartcert3rd.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.soltato.usim.smartcert3rd.SmartCertResult;
import com.soltato.usim.smartcert3rd.SmartUsimInstallFunc;

/**
 * Waits for the package that installSmartCert sent to the store: the first package added while an
 * install is pending is reported to the listener with SUCCESS, and the pending flag is cleared.
 */
public class SmartCertInstalledListener extends BroadcastReceiver {
    private SmartCertListener listener = null;
    private Context context = null;

    public void setUSimInstallCallback(SmartCertListener listener, Context context) {
        if (this.context != null)
            this.context.unregisterReceiver(this);
        this.listener = listener;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        this.context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmartUsimInstallFunc.isAPKInstall || listener == null)
            return;
        SmartUsimInstallFunc.isAPKInstall = false;
        this.context.unregisterReceiver(this);
        this.context = null;
        String pkg = intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart();
        listener.onSmartCertIntalled(new SmartCertResult(pkg, SmartCertResult.SUCCESS));
    }
}
