/*
 * Holds the parameters of one request or response as plain strings behind get/set pairs, with no
 * parsing or validation. Every field starts as null, and each getter returns null until its setter
 * has been called. Each setter stores the reference it is given as is, so passing null clears that
 * field again.
 */
package com.cysanix.smarttouch.sem.tools.dao;

public class ConfigDFParamData extends AbstractDao{
	
	protected String cardSpec		= null;	// 1		) n
	protected String sItem			= null;	// 1		) n
	protected String idCenter		= null;	// 1		) n
	protected String command		= null;	// 1	Y	) an. GetInfo
	/**
	 * The width of 16 and the hex form noted beside this field are not enforced, because setADFAID
	 * accepts any string. Callers must pad and hex-encode the value themselves.
	 */
	protected String adfaid			= null;	// 16		) an. Hex String.
	protected String extraInfo		= null;
	protected String cardType		= null;	// 		    ) Card Type
	protected String expireDate		= null;	// 		    ) Expire Date
	protected String cardSerial		= null;	// 		    ) Card Serial No
	protected String manageNumber	= null;	// 		    ) Management Number
	/**
	 * partnerInfo is also stored as an opaque string, and this class never splits it into the
	 * provider part and the card part.
	 */
	protected String partnerInfo	= null;	// 		    ) Hex String of Provider and Card data

	
	/**
	 * Getters
	 */
	public String getADFAID() {
		return adfaid;
	}
	public String getCardSerial() {
		return cardSerial;
	}
	public String getCardSpec() {
		return cardSpec;
	}
	public String getCardType() {
		return cardType;
	}
	public String getCommand() {
		return command;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public String getIDCenter() {
		return idCenter;
	}
	public String getManageNumber() {
		return manageNumber;
	}
	public String getPartnerInfo() {
		return partnerInfo;
	}
	public String getSItem() {
		return sItem;
	}

	/**
	 * Setters
	 * 
	 * @param adfaid
	 */
	public void setADFAID(String adfaid) {
		this.adfaid = adfaid;
	}
	public void setCardSerial(String cardSerial) {
		this.cardSerial = cardSerial;
	}
	public void setCardSpec(String cardSpec) {
		this.cardSpec = cardSpec;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public void setIDCenter(String idCenter) {
		this.idCenter = idCenter;
	}
	public void setManageNumber(String manageNumber) {
		this.manageNumber = manageNumber;
	}
	public void setPartnerInfo(String partnerInfo) {
		this.partnerInfo = partnerInfo;
	}
	public void setSItem(String item) {
		// No this qualifier is needed here, because the parameter is named item and does not
		// shadow the field sItem.
		sItem = item;
	}
	
}
