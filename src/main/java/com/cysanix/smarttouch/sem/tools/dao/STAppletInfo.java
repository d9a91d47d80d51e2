/*
 * Carries one applet's summary as seven strings: the instance AID, the name, a life cycle code and
 * four Y/N permission flags. Every field starts as null and is stored as given.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * 애플릿 정보 
 */
public class STAppletInfo extends AbstractDao {

	protected String instanceAid			= null;  	// applet instance AID
	protected String appletName				= null;  	// 애플릿 명
	/**
	 * The life cycle code is kept as raw text, and no mapping to states is done here.
	 */
	protected String appletLifeCycleCd		= null;  	// applet life cycle code
	/**
	 * Each Y/N field is text rather than a boolean, so a caller tests it against Y and treats null
	 * as not set.
	 */
	protected String installableYn			= null;  	// 설치 가능 여부
	protected String deletableYn			= null;    	// 삭제 가능 여부
	protected String lockableYn				= null;    	// lock 가능 여부
	/**
	 * The lock and unlock permissions are stored separately, and nothing keeps them consistent
	 * with each other.
	 */
	protected String unlockableYn			= null; 	// unlock 가능 여부

	public String getAppletLifeCycleCd() {
		return appletLifeCycleCd;
	}
	public String getAppletName() {
		return appletName;
	}
	public String getDeletableYn() {
		return deletableYn;
	}
	public String getInstallalbeYn() {
		return installableYn;
	}
	public String getInstanceAid() {
		return instanceAid;
	}
	public String getLockableYn() {
		return lockableYn;
	}
	public String getUnlockableYn() {
		return unlockableYn;
	}
	public void setAppletLifeCycleCd(String appletLifeCycleCd) {
		this.appletLifeCycleCd = appletLifeCycleCd;
	}
	public void setAppletName(String appletName) {
		this.appletName = appletName;
	}
	public void setDeletableYn(String deletableYn) {
		this.deletableYn = deletableYn;
	}
	public void setInstallableYn(String installableYn) {
		this.installableYn = installableYn;
	}
	public void setInstanceAid(String instanceAid) {
		this.instanceAid = instanceAid;
	}
	public void setLockableYn(String lockableYn) {
		this.lockableYn = lockableYn;
	}
	public void setUnlockableYn(String unlockableYn) {
		this.unlockableYn = unlockableYn;
	}
}
