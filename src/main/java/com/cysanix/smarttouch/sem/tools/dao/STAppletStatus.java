/*
 * Carries the status of one applet, keyed by TID, as six strings: a life cycle value, an installed
 * flag and three permission flags. Every field starts as null, and nothing is validated.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * 애플릿 상태정보 
 */
public class STAppletStatus extends AbstractDao {

	protected String tid					= null;  	// tID
	/**
	 * setAppletLifeCycle names its parameter appletStatus but still writes this field.
	 */
	protected String appletLifeCycle		= null;    	// applet status
	/**
	 * This is a Y/N text flag, so callers compare it as a string and must handle null.
	 */
	protected String installedYn			= null;     // 설치 여부
	protected String deletableYn			= null;
	protected String lockableYn				= null;
	protected String unlockableYn			= null; 
	
	
	public String getAppletLifeCycle() {
		return appletLifeCycle;
	}
	public String getDeletableYn() {
		return deletableYn;
	}
	public String getInstalledYn() {
		return installedYn;
	}
	public String getLockableYn() {
		return lockableYn;
	}
	public String getTid() {
		return tid;
	}
	public String getUnlockableYn() {
		return unlockableYn;
	}
	public void setAppletLifeCycle(String appletStatus) {
		this.appletLifeCycle = appletStatus;
	}
	public void setDeletableYn(String deletableYn) {
		this.deletableYn = deletableYn;
	}
	public void setInstalledYn(String installedYn) {
		this.installedYn = installedYn;
	}
	public void setLockableYn(String lockableYn) {
		this.lockableYn = lockableYn;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public void setUnlockableYn(String unlockableYn) {
		this.unlockableYn = unlockableYn;
	}
	
}
