/*
 * Starts and stops a background security-check service through a library manager singleton. start
 * builds a DroidXServiceListener from the given views, activity and handler, configures the
 * manager, registers the listener and launches the service. Both objects are kept in static fields
 * so stop can reach the manager later.
 */
package com.lordara.moasign.client.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.melvivio.droidx3.manager.library.DroidXLibraryManager;

public class DroidX {
    private static DroidXLibraryManager libraryManager = null;
    private static DroidXServiceListener serviceListener = null;
    
    /**
     * Every setting and the callback listener are applied before startService, so the service
     * starts with them in place. If chkProc reports a running instance it is stopped first, so
     * only one instance runs. A failed start is only logged.
     */
    public static void start(Context context, String phoneNbr, Handler handler, final ProgressBar progress,
            final TextView status, final ImageView rootImageV, final ImageView updateImg,
            final ImageView useImg, Activity activity) {
        serviceListener = new DroidXServiceListener(progress, status, rootImageV, updateImg, useImg, activity, handler);
        libraryManager = DroidXLibraryManager.getInstance(context.getApplicationContext());
        libraryManager.setNotificationUse(true);
        libraryManager.setLogView(false);
        libraryManager.setIntroView(true);
        libraryManager.setUpdateMaxTime(5000);
        libraryManager.setUpdateMode(0);
        libraryManager.setDefaultRemoveDialogMode(true);
        libraryManager.setUseStorage(true);
        libraryManager.setDXCallbackListener(serviceListener);

        // Droid-X V3 Service 한번만 실행할 수 있도록 조건 판단.
        boolean turnOnOff = libraryManager.chkProc();

        if (turnOnOff) {
            libraryManager.stopService();
        }
        boolean started = libraryManager.startService();

        if (!started) {
            Log.e("NSHC_Droid-X", "실행 불가");
        }
    }

    /**
     * Prefers the instance from the no-argument getInstance and falls back to the one saved by
     * start; does nothing if neither exists, e.g. when start never ran.
     */
    public static void stop() {
        DroidXLibraryManager manager = DroidXLibraryManager.getInstance();
        if (manager == null) {
            manager = libraryManager;
        }
        if (manager != null) {
            manager.stopService();
        }
    }

}
