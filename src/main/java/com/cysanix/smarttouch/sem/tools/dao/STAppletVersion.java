/*
 * Carries, for one TID, the installed applet version and the version that should be installed,
 * both as strings. Deciding whether an update is due is left to the caller.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * 애플릿 버젼 정보 
 */
public class STAppletVersion extends AbstractDao {

	protected String tid								= null;  	// tID
	protected String installedAppletVersion				= null;    	// 설치된 애플릿 버젼 
	/**
	 * No version format is enforced, so comparing this value with installedAppletVersion as plain
	 * strings can misorder multi-digit parts.
	 */
	protected String installableAppletVersion			= null;    	// 설치해야할 애플릿 버젼
	
	public String getInstallableAppletVersion() {
		return installableAppletVersion;
	}
	public String getInstalledAppletVersion() {
		return installedAppletVersion;
	}
	public String getTid() {
		return tid;
	}
	public void setInstallableAppletVersion(String installableAppletVersion) {
		this.installableAppletVersion = installableAppletVersion;
	}
	public void setInstalledAppletVersion(String installedAppletVersion) {
		this.installedAppletVersion = installedAppletVersion;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	
}
