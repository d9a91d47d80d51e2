/*
 * Carries one entry as three strings: a finance code, an SD AID and an expiry time. It mirrors
 * NRMSCredits field for field, and none of the values is checked or converted.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * NRMS Tcses 의 정보
 */
public class NRMSTcses extends AbstractDao{
	
	protected String financeCd		= null;  	// finance code
	protected String sdAid			= null;    	// SD aid
    /**
     * Stays null until set, and nothing here parses it as a date.
     */
    protected String expireDate		= null;    	// expire date ( yyyyMMddHHmmss )
	
	public String getExpireDate() {
		return expireDate;
	}
	public String getFinanceCd() {
		return financeCd;
	}
	public String getSdAid() {
		return sdAid;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	public void setFinanceCd(String financeCd) {
		this.financeCd = financeCd;
	}
	public void setSdAid(String sdAid) {
		this.sdAid = sdAid;
	}
	
}
