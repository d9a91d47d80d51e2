/*
 * Carries one component entry as two strings: the component ID and a 14-digit expiry time. Both
 * start as null, the setters store values without checks, and nothing in this class interprets
 * either value.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * NRMS Component 의 정보
 */
public class NRMSComponents extends AbstractDao{
	
	protected String compId			= null;  	// Component ID
    protected String expireDate		= null;    	// expire date ( yyyyMMddHHmmss )
    
	public String getCompId() {
		return compId;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public void setCompId(String compId) {
		this.compId = compId;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}	
	
}
