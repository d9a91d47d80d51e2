/*
 * Mutable holder carrying one call's inputs from the caller to a command: user credentials, device
 * id, process count, cookies, the calling activity and context, string properties and one extra
 * object. Constructors and setters for user id, password and device id reject null with a checked
 * exception, while the other setters accept any value. SSOApi and SsonAppsApiActivity fill it, and
 * the same object reaches the callback afterwards.
 */
package com.lordara.ssonapps.android.command;

import android.app.Activity;
import android.content.Context;

import java.util.Properties;

public class SSORequest {

	private String userId = null;
	private String userPwd = null;
	private String devId = null;
	/**
	 * Stays zero unless SSOApi fills it from a running-app count.
	 */
	private int processCnt = 0;
	/**
	 * Null until setCookies is called, and never null after that.
	 */
	private String cookies = null;

	private Activity activity = null;
	private Context context = null;
	
	/**
	 * Created on the first getProperty or setProperty call.
	 */
	private Properties prop = null;
	
	private Object extended = null;
	
	/**
	 * Leaves the device id null; SsonAppsApiActivity sets it later through setDevId.
	 */
	public SSORequest() {
	}

	public SSORequest(String devId) throws Exception {
		if(devId == null)
			throw new Exception("devId is null.");
		
		this.devId = devId;
	}
	
	public SSORequest(String userId, String devId) throws Exception {
		if(userId == null)
			throw new Exception("userId is null.");
		
		if(devId == null)
			throw new Exception("devId is null.");
		
		this.userId = userId;
		this.devId = devId;
	}

	public SSORequest(String userId, String userPwd, String devId) throws Exception {
		if(userId == null)
			throw new Exception("userId is null.");
		
		if(userPwd == null)
			throw new Exception("userPwd is null.");
		
		if(devId == null)
			throw new Exception("devId is null.");
		
		this.userId = userId;
		this.userPwd = userPwd;
		this.devId = devId;
	}

	public Activity getActivity() {
		return activity;
	}
	
	public Context getContext() {
		return context;
	}
	
	public String getCookies() {
		return cookies;
	}
	
	public String getDevId() {
		return devId;
	}
	
	public Object getExtended() {
		return extended;
	}
	
	public int getProcessCnt() {
		return processCnt;
	}
	
	public Properties getProp() {
		return prop;
	}
	
	public String getProperty(String key) {
		if(prop == null) prop = new Properties();
		// Returns null for an unknown key; the cast fails if a non-string value was stored through
		// setProp.
		return (String) prop.get(key);
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getUserPwd() {
		return userPwd;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setCookies(String cookies) {
		// Null becomes an empty string, so a request that went through setCookies always carries a
		// non-null value.
		this.cookies = (cookies==null)?"":cookies;
	}
	
	public void setDevId(String devId) throws Exception {
		if(devId == null)
			throw new Exception("devId is null.");
		
		this.devId = devId;
	}
	
	public void setExtended(Object extended) {
		this.extended = extended;
	}
	
	public void setProcessCnt(int processCnt) {
		this.processCnt = processCnt;
	}
	
	public void setProp(Properties prop) {
		this.prop = prop; 
	}
	
	public void setProperty(String key, String value) {
		if(prop == null) prop = new Properties();
		// Properties is a Hashtable, so a null key or value throws NullPointerException.
		prop.put(key, value);
	}
	
	public void setUserId(String userId) throws Exception {
		if(userId == null)
			throw new Exception("userId is null.");
		
		this.userId = userId;
	}
	
	public void setUserPwd(String userPwd) throws Exception {
		if(userPwd == null)
			throw new Exception("userPwd is null.");
		
		this.userPwd = userPwd;
	}

	@Override
	public String toString() {
		return "SSoRequest [userId=" + userId + ", userPwd=" + userPwd
				+ ", devId=" + devId + ", processCnt=" + processCnt
				+ ", cookies=" + cookies + ", prop=" + prop + "]";
	}
}
