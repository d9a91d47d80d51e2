/*
 * Result of one command: a success flag, a user id, optional properties and one extra object.
 * CommandThread reads the flag and user id to update SessionManager for login, logout and session
 * calls.
 */
package com.lordara.ssonapps.android.command;

import java.util.Properties;

public class SSOResponse {
	
	private boolean result = false;
	
	private String userId = null;
	
	private Properties prop = null;
	
	private Object extended = null;
	
	public SSOResponse(boolean result) {
		this.result = result;
	}

	/**
	 * Rejects a null user id with a checked exception; the one-argument constructor leaves it
	 * null.
	 */
	public SSOResponse(boolean result, String userId) throws Exception {
		if(userId == null)
			throw new Exception("userId is null.");
		
		this.result = result;
		this.userId = userId;
	}

	public Object getExtended() {
		return extended;
	}

	/**
	 * Returns the whole Properties object, which stays null unless setProperty was called.
	 */
	public Properties getProperty() {
		return prop;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isResult() {
		return result;
	}

	public void setExtended(Object extended) {
		this.extended = extended;
	}
	
	public void setProperty(Properties prop) {
		this.prop = prop;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setUserId(String userId) throws Exception {
		if(userId == null)
			throw new Exception("userId is null.");
		
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "SSoResponse [result=" + result + ", userId=" + userId
				+ ", prop=" + prop + "]";
	}
}
