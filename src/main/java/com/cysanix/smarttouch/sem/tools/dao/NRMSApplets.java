/*
 * Carries one applet entry as three strings: the instance AID, the SD AID and an expiry time. All
 * three start as null and are stored without checks.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * NRMS applet 의 정보
 */
public class NRMSApplets extends AbstractDao{
	
	protected String instAid		= null;  	// applet aid
	protected String sdAid			= null;    	// SD aid
    /**
     * The 14-digit expiry string is never parsed here, so comparing or checking expiry is left to
     * the caller.
     */
    protected String expireDate		= null;    	// expire date ( yyyyMMddHHmmss )
	
	public String getExpireDate() {
		return expireDate;
	}
	public String getInstAid() {
		return instAid;
	}
	public String getSdAid() {
		return sdAid;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	public void setInstAid(String instAid) {
		this.instAid = instAid;
	}
	public void setSdAid(String sdAid) {
		this.sdAid = sdAid;
	}	

}
