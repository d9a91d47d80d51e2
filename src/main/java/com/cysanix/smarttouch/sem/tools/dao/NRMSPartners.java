/*
 * Carries one partner entry as four strings: a BP ID, a partner type, a partner code and an expiry
 * time. Every field starts as null and is stored exactly as given.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * NRMS Partner 의 정보
 */
public class NRMSPartners extends AbstractDao{
	
	protected String bpId			= null;  	// BP ID
	/**
	 * Type and code are kept in separate fields, and nothing here ties one to the other or
	 * restricts which values are allowed.
	 */
	protected String partnerType	= null;    	// partner type 
    protected String partnerCd		= null;    	// partner code
    /**
     * 14-digit text, unparsed.
     */
    protected String expireDate		= null;    	// expire date ( yyyyMMddHHmmss )
    
	public String getBpId() {
		return bpId;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public String getPartnerCd() {
		return partnerCd;
	}
	public String getPartnerType() {
		return partnerType;
	}
	public void setBpId(String bpId) {
		this.bpId = bpId;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	public void setPartnerCd(String partnerCd) {
		this.partnerCd = partnerCd;
	}
	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}	
	
}
