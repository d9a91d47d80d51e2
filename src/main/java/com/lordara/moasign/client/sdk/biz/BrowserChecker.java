/*
 * Reports whether the Android package for a named browser is absent from the device's running
 * processes, using the ActivityManager obtained from the stored Context.
 */
package com.lordara.moasign.client.sdk.biz;

import android.app.ActivityManager;
import android.content.Context;

import com.lordara.xsafe.util.mlog.IniSafeLog;

import java.util.ArrayList;
import java.util.List;

/**
 * IE, Firefox, Chrome, Safari, Opera
 */
public class BrowserChecker {
	private Context context = null;

	public BrowserChecker(Context context) {
		this.context = context;
	}

	public boolean isBrowserDied(String browserName) {
		String browser;

		// Names are matched case-sensitively, and both MSIE and any unrecognized name fall back to
		// com.android.browser.
		if (browserName.equals("Chrome")) browser = "com.android.chrome";
		else if (browserName.equals("MSIE")) browser = "com.android.browser";
		else if (browserName.equals("Firefox")) browser = "org.mozilla.firefox";
		else if (browserName.equals("Opera")) browser = "com.opera.browser";
		else browser = "com.android.browser";

		List<String> browserList = new ArrayList<String>();
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : procList){
        	for(String packageName : appProcess.pkgList){
        		IniSafeLog.debug("packageName: " + packageName);
        		// Two package names are rewritten to the target names above, so those processes
        		// count as the default or Chrome browser entries.
        		if ("com.google.android.browser".equals(packageName)) packageName = "com.android.browser";
        		else if ("com.sec.android.app.sbrowser".equals(packageName)) packageName = "com.android.chrome"; //com.sec.android.app.sbrowser
        		browserList.add(packageName);
            }
        }

        // True means the target package was not found in any running process's package list.
        if (!browserList.contains(browser))
        	return true;

        return false;
	}
}
