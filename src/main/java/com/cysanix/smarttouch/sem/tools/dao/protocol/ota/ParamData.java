package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * 
 * <pre>   
 * description : ota request 또는 response의 body의 paramData의 값을 저장하기 위해 사용한다.
 * </pre> 
 * @class ParamData.java
 */
public class ParamData extends AbstractDao {
	/**
	 * description : cardSpec
	 */
	protected String cardSpec = null;
	/**
	 * description : sItem
	 */
	protected String sItem = null;	
	/**
	 * description : IDCenter
	 */
	protected String IDCenter = null;
	/**
	 * description : command
	 */
	protected String command = null;
	/**
	 * description : ADFAID
	 */
	protected String ADFAID = null;
	/**
	 * description : extraInfo
	 */
	protected String extraInfo = null;
	/**
	 * description : cardType
	 */
	protected String cardType = null;
	/**
	 * description : expireDate
	 */
	protected String expireDate = null;
	/**
	 * description : cardSerial
	 */
	protected String cardSerial = null;
	/**
	 * description : manageNumber
	 */
	protected String manageNumber = null;
	/**
	 * description : partnerInfo
	 */
	protected String partnerInfo = null;
	/**
	 * @return the aDFAID
	 */
	public String getADFAID() {
		// JavaBeans introspection names this property ADFAID, keeping the upper case because the
		// first two letters after get are capitals.
		return ADFAID;
	}
	/**
	 * @return the cardSerial
	 */
	public String getCardSerial() {
		return cardSerial;
	}
	/**
	 * @return the cardSpec
	 */
	public String getCardSpec() {
		// All eleven fields are Strings that start null. Values such as expireDate and cardSerial
		// are never parsed or checked.
		return cardSpec;
	}
	/**
	 * @return the cardType
	 */
	public String getCardType() {
		return cardType;
	}
	/**
	 * @return the command
	 */
	public String getCommand() {
		return command;
	}
	/**
	 * @return the expireDate
	 */
	public String getExpireDate() {
		return expireDate;
	}
	/**
	 * @return the extraInfo
	 */
	public String getExtraInfo() {
		return extraInfo;
	}
	/**
	 * @return the iDCenter
	 */
	public String getIDCenter() {
		return IDCenter;
	}
	/**
	 * @return the manageNumber
	 */
	public String getManageNumber() {
		return manageNumber;
	}
	/**
	 * @return the partnerInfo
	 */
	public String getPartnerInfo() {
		return partnerInfo;
	}
	/**
	 * @return the sItem
	 */
	public String getSItem() {
		// JavaBeans introspection names this property SItem, not sItem, because the first two
		// letters after get are capitals. Name-based mappers see SItem.
		return sItem;
	}
	/**
	 * @param aDFAID the aDFAID to set
	 */
	public void setADFAID(String aDFAID) {
		// No "this." is needed: the parameter aDFAID differs in case from the field ADFAID, so it
		// does not shadow it.
		ADFAID = aDFAID;
	}
	/**
	 * @param cardSerial the cardSerial to set
	 */
	public void setCardSerial(String cardSerial) {
		this.cardSerial = cardSerial;
	}
	/**
	 * @param cardSpec the cardSpec to set
	 */
	public void setCardSpec(String cardSpec) {
		this.cardSpec = cardSpec;
	}
	/**
	 * @param cardType the cardType to set
	 */
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	/**
	 * @param command the command to set
	 */
	public void setCommand(String command) {
		this.command = command;
	}
	/**
	 * @param expireDate the expireDate to set
	 */
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	/**
	 * @param extraInfo the extraInfo to set
	 */
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	/**
	 * @param iDCenter the iDCenter to set
	 */
	public void setIDCenter(String iDCenter) {
		// The parameter iDCenter differs in case from the field IDCenter, so the plain assignment
		// reaches the field.
		IDCenter = iDCenter;
	}
	/**
	 * @param manageNumber the manageNumber to set
	 */
	public void setManageNumber(String manageNumber) {
		this.manageNumber = manageNumber;
	}
	/**
	 * @param partnerInfo the partnerInfo to set
	 */
	public void setPartnerInfo(String partnerInfo) {
		this.partnerInfo = partnerInfo;
	}
	/**
	 * @param sItem the sItem to set
	 */
	public void setSItem(String sItem) {
		this.sItem = sItem;
	}
}
