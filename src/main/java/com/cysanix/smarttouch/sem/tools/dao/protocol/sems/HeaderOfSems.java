/*
 * Carries the header part of a response: who the client is (type, id, package, component) and the
 * server's result code and message. Every field is a string that starts null and is filled only
 * through its setter.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public class HeaderOfSems extends AbstractDao {
	
	protected String clientType = null;
	protected String clientId = null;
	protected String packageName = null;
	protected String componentName = null;
	/**
	 * resultCode and resultMsg are stored as received; nothing here parses or checks them, so
	 * callers compare the text themselves and must handle null.
	 */
	protected String resultCode = null;
	protected String resultMsg = null;
	
	public String getClientId() {
		return clientId;
	}
	
	public String getClientType() {
		return clientType;
	}
	
	public String getComponentName() {
		return componentName;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getResultCode() {
		return resultCode;
	}
	
	public String getResultMsg() {
		return resultMsg;
	}
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
