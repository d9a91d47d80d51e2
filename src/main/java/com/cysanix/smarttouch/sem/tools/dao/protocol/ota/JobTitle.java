package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * 
 * <pre>   
 * description : ota request 또는 response의 jobTitle의 값을 저장하기 위해 사용한다.
 * ota request 또는 response의 jobTitle는 instanceAid, appletVersion, opCode 정보이다.
 * </pre> 
 * @class JobTitle.java
 */
public class JobTitle extends AbstractDao {
	/**
	 * description : /request/header/jobTitle의 instanceAid 값을 저장하기 위해 사용한다.
	 */
	protected String instanceAid = null;
	/**
	 * description : /request/header/jobTitle의 appletVersion의 값을 저장하기 위해 사용한다.
	 */
	protected String appletVersion = null;
	/**
	 * description : /request/header/jobTitle의 opCode의 값을 저장하기 위해 사용한다.
	 */
	protected String opCode = null;
	/**
	 * @return the appletVersion
	 */
	public String getAppletVersion() {
		// appletVersion is text with no numeric parsing, so comparing versions compares
		// characters, not version numbers.
		return appletVersion;
	}
	/**
	 * @return the instanceAid
	 */
	public String getInstanceAid() {
		return instanceAid;
	}
	/**
	 * @return the opCode
	 */
	public String getOpCode() {
		// opCode is a String here, while OTAWorkerData holds it as OpCodeEnum, so values must be
		// converted when moving between the two.
		return opCode;
	}
	/**
	 * @param appletVersion the appletVersion to set
	 */
	public void setAppletVersion(String appletVersion) {
		this.appletVersion = appletVersion;
	}
	/**
	 * @param instanceAid the instanceAid to set
	 */
	public void setInstanceAid(String instanceAid) {
		this.instanceAid = instanceAid;
	}
	/**
	 * @param opCode the opCode to set
	 */
	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}
	
}
