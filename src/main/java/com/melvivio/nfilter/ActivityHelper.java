/*
 * Checks for an installed package and a running service on behalf of an Activity, and can end and
 * restart the app. authenticate creates the ServiceManager, checks installed packages and binary
 * paths, then either finds the service already running or starts it when asked. Each outcome is
 * recorded as a boolean extra on the activity's intent. restartApp sends the task to the back,
 * finishes it and kills the process, then calls restartPackage. decode is a standalone XOR helper
 * that no other method here calls.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;

public class ActivityHelper {

	public Activity mActivity = null;
	/**
	 * Stays null until authenticate runs; each call replaces it with a new ServiceManager.
	 */
	public ServiceManager serviceManager = null;
	
	public ActivityHelper(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Returns true at the first running service whose class name matches; only the first 50
	 * services the system reports are checked.
	 */
	private boolean isServiceRunning() {
	     ActivityManager manager =  (ActivityManager)mActivity.getSystemService(StringDecoder.decodeString(""));
	     for (ActivityManager.RunningServiceInfo service :  manager.getRunningServices(50)) {
	          if (service.service.getClassName().equals(ConfigBuilder.decode("")))
	          	return true;
	     }
	     
	     return false;
	}

	public void restartApp() {
		ActivityManager am;
		// Build.VERSION.SDK is a string, so it is parsed before comparing; below 8 the activity is
		// left running and only the manager is fetched.
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			am = (ActivityManager)mActivity.getSystemService(StringDecoder.decodeString(""));
		} else {
		    mActivity.moveTaskToBack(true);
	        mActivity.finish();
	        android.os.Process.killProcess(android.os.Process.myPid());
			am = (ActivityManager)mActivity.getSystemService(ConfigBuilder.decode(""));
		}
		am.restartPackage(mActivity.getPackageName());
	}
	
	/**
	 * 
	 * @param launch - true : 서비스 미구동시 시작함
	 * @return true : 서비스 구동 중이거나 시작함, false : 그 외
	 */
	public boolean authenticate(boolean launch) {
		// Returns true only when a package is installed, checkBinaryPaths is false, and the
		// service is running or launch is true; every other path stores false and returns false.
		serviceManager = new ServiceManager(mActivity);
		if (serviceManager.isAnyPackageInstalled()) {
			if (!serviceManager.checkBinaryPaths()) {
				if (isServiceRunning()) {
					mActivity.getIntent().putExtra(ConfigBuilder.decode(""), true);
					return true;
				}
				else if (launch) {
					serviceManager.start();
					mActivity.getIntent().putExtra(StringDecoder.decodeString(""), true);
					return true;
				}
			}
			mActivity.getIntent().putExtra(ConfigBuilder.decode(""), false);
		}
		else
			mActivity.getIntent().putExtra(StringDecoder.decodeString(""), false);
		return false;
	}

	public static String decode(String s) {
		char[] c = new char[s.length()];
		byte k[] = new byte[]{ 0x19, 0x54 };
		// j starts at the last key byte and wraps to the end after reaching 0, so keys alternate
		// from the end: the last char uses 0x54, the one before uses 0x19, and so on; empty input
		// yields an empty string.
		for (int i = s.length() - 1, j = k.length - 1; i >= 0; --i, --j) {
			c[i] = (char)(s.charAt(i) ^ k[j]);
			if (j == 0) j = k.length;
		}
		return new String(c);
	}
}
