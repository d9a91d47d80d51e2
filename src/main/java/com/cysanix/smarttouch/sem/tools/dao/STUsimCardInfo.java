/*
 * Carries USIM card details for one TID as six strings: a CPF ID, total and free memory space, and
 * the card vendor and model names. All of them start as null and are stored exactly as given.
 */
package com.cysanix.smarttouch.sem.tools.dao;

/**
 * 단말에 USIM 카드 정보
 */
public class STUsimCardInfo extends AbstractDao {

	protected String tid					= null;  	// tID
	protected String cpfId					= null;    	// CPF ID
	/**
	 * Memory sizes are kept as text with no unit stated. They must be parsed before any
	 * arithmetic, and a null or non-numeric value will then fail.
	 */
	protected String totalMemorySpace		= null;    	// total memory space
	/**
	 * Nothing checks that the free space is at most the total space.
	 */
	protected String freeMemorySpace		= null;    	// free memory space
	protected String cardVendorName			= null;  	// Card Vender 명
	protected String cardModelName			= null; 	// Card Model 명
	public String getCardModelName() {
		return cardModelName;
	}
	public String getCardVendorName() {
		return cardVendorName;
	}
	public String getCpfId() {
		return cpfId;
	}
	public String getFreeMemorySpace() {
		return freeMemorySpace;
	}
	public String getTid() {
		return tid;
	}
	public String getTotalMemorySpace() {
		return totalMemorySpace;
	}
	public void setCardModelName(String cardModelName) {
		this.cardModelName = cardModelName;
	}
	public void setCardVendorName(String cardVendorName) {
		this.cardVendorName = cardVendorName;
	}
	public void setCpfId(String cpfId) {
		this.cpfId = cpfId;
	}
	public void setFreeMemorySpace(String freeMemorySpace) {
		this.freeMemorySpace = freeMemorySpace;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public void setTotalMemorySpace(String totalMemorySpace) {
		this.totalMemorySpace = totalMemorySpace;
	}
	
}
