package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

import java.util.List;

/**
 * 
 * <pre>   
 * description : ota request 또는 response의 body의 otaBody의 값을 저장하기 위해 사용한다.
 * 내부에서 apduList, rpduList를 가진다.
 * </pre> 
 * @class OtaBody.java
 */
public class OtaBody extends AbstractDao {
	/**
	 * description : /request/body/otaBody의 dispData 값을 저장하기 위해 사용한다.
	 */
	protected DispData dispData = null;
	/**
	 * description : /request/body/otaBody의 apduList의 값을 저장하기 위해 사용한다.
	 */
	protected List<String> apduList = null;
	/**
	 * description : /request/body/otaBody의 rpduList의 값을 저장하기 위해 사용한다.
	 */
	protected List<Rpdu> rpduList = null;
	/**
	 * description : /request/body/otaBody의 issueType 값을 저장하기 위해 사용한다.
	 */
	protected String issueType = null;
	/**
	 * description : /request/body/otaBody의 issueDel 값을 저장하기 위해 사용한다.
	 */
	protected String issueDel = null;
	/**
	 * description : /request/body/otaBody의 issueData 값을 저장하기 위해 사용한다.
	 */
	protected IssueData issueData = null;
	/**
	 * description : /request/body/otaBody의 paramData 값을 저장하기 위해 사용한다.
	 */
	protected ParamData paramData = null;
	/**
	 * @return the apduList
	 */
	public List<String> getApduList() {
		// Returns the list itself, not a copy, so adding or removing entries changes this body's
		// apduList. It is null until set.
		return apduList;
	}
	/**
	 * @return the dispData
	 */
	public DispData getDispData() {
		return dispData;
	}
	/**
	 * @return the issueData
	 */
	public IssueData getIssueData() {
		return issueData;
	}
	/**
	 * @return the issueDel
	 */
	public String getIssueDel() {
		return issueDel;
	}
	/**
	 * @return the issueType
	 */
	public String getIssueType() {
		// issueType, issueDel, issueData and paramData mirror fields in OTAWorkerData but are not
		// linked to them, so each must be copied across separately.
		return issueType;
	}
	/**
	 * @return the paramData
	 */
	public ParamData getParamData() {
		return paramData;
	}
	/**
	 * @return the rpduList
	 */
	public List<Rpdu> getRpduList() {
		// rpduList is also returned by reference and may be null, which callers must tell apart
		// from an empty list.
		return rpduList;
	}
	/**
	 * @param apduList the apduList to set
	 */
	public void setApduList(List<String> apduList) {
		// The list is kept as given, so later changes the caller makes to it show up here. It
		// holds plain strings, not Apdu objects.
		this.apduList = apduList;
	}
	/**
	 * @param dispData the dispData to set
	 */
	public void setDispData(DispData dispData) {
		this.dispData = dispData;
	}
	/**
	 * @param issueData the issueData to set
	 */
	public void setIssueData(IssueData issueData) {
		this.issueData = issueData;
	}
	/**
	 * @param issueDel the issueDel to set
	 */
	public void setIssueDel(String issueDel) {
		this.issueDel = issueDel;
	}
	/**
	 * @param issueType the issueType to set
	 */
	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}
	/**
	 * @param paramData the paramData to set
	 */
	public void setParamData(ParamData paramData) {
		this.paramData = paramData;
	}
	/**
	 * @param rpduList the rpduList to set
	 */
	public void setRpduList(List<Rpdu> rpduList) {
		this.rpduList = rpduList;
	}
}
