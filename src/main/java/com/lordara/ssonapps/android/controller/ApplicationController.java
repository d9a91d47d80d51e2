/*
 * Holds one process-wide controller that reports on device state: whether the stock browser
 * process is running, whether a package is installed, and how many configured apps are running.
 * Callers pass or set an Activity first, and its system services supply the running processes and
 * installed packages. Both lists are cached in fields and read again on each query. The enabled
 * flag is only stored and returned here.
 */
package com.lordara.ssonapps.android.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lordara.ssonapps.android.config.ConfigManager;
import com.lordara.ssonapps.android.session.SessionManager;

import java.util.Collections;
import java.util.List;

public class ApplicationController
{
	private static ApplicationController instance = null;
	private Activity activity;
	
	private List runningProcesses;
	private List installedPackages;

	private boolean enabled;

/*********************** Private Methods ************************/
	private ApplicationController()
	{
		enabled = true;
		activity = null;
		runningProcesses = null;
		installedPackages = null;
	}

	/**
	 * Requires runningProcesses to be loaded first, and names must match exactly.
	 */
	private boolean isProcessRunning(String name)
	{
		for(int i=0;i<runningProcesses.size();i++)
		{
			RunningAppProcessInfo process = (RunningAppProcessInfo)runningProcesses.get(i);
			if(process.processName.equals(name))
			{
				return true;
			}
		}
		return false;
	}

	private void loadRunningProcesses()
	{
	    try
	    {
	    	ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
	    	runningProcesses = am.getRunningAppProcesses();

	    	for(int i = 0; i < runningProcesses.size(); i++)
	    	{
	    		Log.d("ApplicationController", ((RunningAppProcessInfo)runningProcesses.get(i)).processName);
	    	}
	    }
	    catch(Exception e)
	    {
	    	// Any failure while querying or logging leaves an empty list, so later lookups report
	    	// nothing running instead of failing.
	    	runningProcesses = Collections.EMPTY_LIST;
	    	e.printStackTrace();
	    }
	}

/********************** Public Methods ***************************/
	public static ApplicationController getInstance()
	{
		// Creates the instance on the first call; every later call returns the same object.
		if(instance == null)
		{
			instance = new ApplicationController();
		}
		return instance;
	}


	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isBrowserRunning(Context context, Activity activity)
	{
		this.activity = activity;
		loadRunningProcesses();
		return isProcessRunning("com.android.browser");
	}

	/**
	 * Uses the Activity stored earlier by setActivity or by a query method; a null name returns
	 * false without asking PackageManager.
	 */
	public boolean isPackageInstalled(String package_name)
	{
		if(package_name != null)
		{
			installedPackages = activity.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
			for(int i = 0; i < installedPackages.size(); i++)
			{
				if(package_name.equals(((PackageInfo)installedPackages.get(i)).packageName))
				{
					return true;
				}
			}
			return false;
		}
		else return false;
	}

	public int countRunningApps(Context context, Activity activity)
	{
		this.activity = activity;
		loadRunningProcesses();

		int count = 0;
		
		ConfigManager config = ConfigManager.getInstance(context);
		int size = config.getProcessCount();
		// Counts each configured name whose process is running, so a name listed twice in the
		// config is counted twice.
		for(int i = 0; i < size; i++)
		{
			if(isProcessRunning(config.getAppName(i)))
			{
				count++;
			}
		}
		
		// When no session is logged in, one is subtracted; e.g. 3 configured apps with 2 running
		// gives 1, and 0 running gives -1.
		if(!SessionManager.isLogin())
		{
			Log.d("isLogin", "false");
			count--;
		}
		return count;
	}

	public Activity getActivity()
	{
		return this.activity;
	}

	public boolean getEnabled()
	{
		return this.enabled;
	}
}
