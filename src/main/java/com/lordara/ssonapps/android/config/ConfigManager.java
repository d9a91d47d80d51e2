/*
 * Loads SDK settings once from the asset file ssonapps.properties and serves them through getters.
 * All settings live in static fields filled by the first getInstance call; later calls ignore
 * their context and return the same instance. The API map ties each SSOApi API name to a command
 * class name, which SSOApi passes to CommandThread, where CommandRegistry builds the command. A
 * missing asset, an unreadable file, a bad timer period or a missing API key makes that first call
 * throw an unchecked exception.
 */
package com.lordara.ssonapps.android.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.lordara.ssonapps.android.api.SSOApi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class ConfigManager {

	private static ConfigManager instance = null;	
	
	/**
	 * Base URL for the get-cookie command; SSOApi appends the device id and a timestamp.
	 */
	private static  String  	cookieUrl 			= null;
	/**
	 * Base URL for the put-appname command; SSOApi appends the device id and the scheme.
	 */
	private static  String  	appNameUrl 			= null;
	private static  String  	scheme 				= null; 
	
	private static  String  	applistUrl 			= null;
	
	private static  String  	sessionUpdateUrl 	= null;
	
	/**
	 * Maps API names to command class names; eight entries are put during loading.
	 */
	private static Hashtable 	apiClassMap 		= new Hashtable();

	/**
	 * Created empty in initialize and filled only through addAppName.
	 */
	private static 	List 		appNames 			= null; 
	
	/**
	 * Not read from the file; stays 0 unless setProcessCount is called.
	 */
	private static 	int  		processCount 		= 0;
	private static 	String 		ssoEnabled 			= null;
	/**
	 * Not read from the file; false until setProcessCountEnabled(true), so SSOApi skips the
	 * process count by default.
	 */
	private static 	boolean 	processCountEnabled = false;
	
	private static  String		useWebview			= null;
	
	private static  String		cookieEncrypt		= null;
	private static  String		cookieAlgorithm		= null;
	
	private static	long		sessionTimerPeriod	= 0;	  
	
	private ConfigManager() {

	}
		
	/**
	 * The context is used only on the first call, to open the asset file.
	 */
	public static ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager();
			initialize(context);
		}
		return instance;
	}
	
	
	private static void initialize(Context context)  {		
		Log.d("ConfigManager", "initialize start");
		appNames = new ArrayList();
		
		Log.d("ConfigManager", "initialize...");
		loadProperties(context);
		Log.d("ConfigManager", "initialize end");
	}
	
	
	private static void loadProperties(Context context) {
		try {
			AssetManager assetManager = context.getResources().getAssets();
			InputStream is = null;
			Properties prop = new Properties();
			
			is = assetManager.open("ssonapps.properties");
			try {
				prop.load(is);
			} finally {
				// Closes the stream in finally so it is released even when load throws.
				is.close();
			}
			cookieUrl = prop.getProperty("ssonapps.browser.cookie.url");
			appNameUrl = prop.getProperty("ssonapps.browser.appname.url");
			sessionUpdateUrl = prop.getProperty("ssonapps.android.session.update.url");
			scheme = prop.getProperty("ssonapps.andriod.api.scheme");
			ssoEnabled = prop.getProperty("ssonapps.browser.sso.enable");
			applistUrl = prop.getProperty("ssonapps.android.app.list.url");
			useWebview = prop.getProperty("ssonapps.android.app.use.webview");
			cookieEncrypt = prop.getProperty("ssonapps.android.app.cookie.encrypt");
			cookieAlgorithm = prop.getProperty("ssonapps.android.app.cookie.alrogithm");
			
			String period = prop.getProperty("ssonapps.session.timer.period");
			// Parses the text as a decimal long; a missing or non-numeric value throws and stops
			// loading here.
			sessionTimerPeriod = new Long(period);
			
			// Hashtable rejects null values, so each of these eight keys must be present in the
			// file or loading stops here.
			apiClassMap.put("ssonapps.api.login", prop.getProperty("ssonapps.api.login"));			
			apiClassMap.put(SSOApi.API_LOGOUT, prop.getProperty("ssonapps.api.logout"));
			apiClassMap.put(SSOApi.API_SESSION, prop.getProperty("ssonapps.api.session"));
			apiClassMap.put(SSOApi.API_APPLIST, prop.getProperty("ssonapps.api.applist"));
			apiClassMap.put(SSOApi.API_PUT_APPNAME, prop.getProperty("ssonapps.api.put.appname"));
			apiClassMap.put(SSOApi.API_GET_COOKIE, prop.getProperty("ssonapps.api.get.cookie"));
			apiClassMap.put(SSOApi.API_GET_DEVICE_ID, prop.getProperty("ssonapps.api.get.deviceid"));
			apiClassMap.put(SSOApi.API_SESSION_UPDATE, prop.getProperty("ssonapps.api.session.update"));
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	public int getProcessCount() {
		return processCount;
	}
	
	public String getApiClassName(String api)
	{
		try
		{
			String className = (String)apiClassMap.get(api);
			// An unmapped API is reported as an unchecked exception rather than returned as null.
			if (className == null) {
				throw new Exception("not found class for api[" + api + "]");
			}
			return className;
		}
		catch (Exception e)
		{
			throw sneakyThrow(e);
		}
	}
	
	public void setProcessCount(int processCount) {
		// Writes the static field through the instance, so the value is shared by all callers.
		this.processCount = processCount;
	}
	
	public void setProcessCountEnabled(boolean processCountEnabled) {
		this.processCountEnabled = processCountEnabled;
	}
	
	public String getCookieUrl() {
		return cookieUrl;		
	}
	
	public String getAppName(int idx) {
		// Throws IndexOutOfBoundsException for an index not yet added.
		return (String)appNames.get(idx);
	}
	
	public void addAppName (String appName) {
		appNames.add(appName);		
	}
	
	public String getScheme() {
		return scheme;
	}
	
	public String getAppNameUrl() {
		return appNameUrl;
	}
	
	public String getAppListUrl() {
		return applistUrl;
	}
	
	public String getSessionUpdateUrl() {
		return sessionUpdateUrl;
	}
	
	public boolean isSsoEnabled() {
		boolean result = false;
		
		// Only the exact lowercase text "true" enables SSO; "TRUE" or "yes" give false.
		if (ssoEnabled.equals("true")) result = true;
		
		return result;				
	}
	
	public boolean isProcessCountEnabled() {
		return processCountEnabled;		
	}	
	
	public String getUseWebview() {
		return useWebview;		
	}
	
	public String getCookieEncrypt() {
		return cookieEncrypt;
	}
	
	public String getCookieAlgorithm() {
		return cookieAlgorithm;
	}
	
	public long getSessionTimerPeriod() {
		return sessionTimerPeriod;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}

	// 검사 예외를 선언 없이 그대로 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes this cast unchecked, so it never fails; the RuntimeException return type
		// only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
