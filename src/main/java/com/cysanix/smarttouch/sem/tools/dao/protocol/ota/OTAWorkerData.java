package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.common.OpCodeEnum;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * 
 * <pre>   
 * description : ota worker 생성시 필요한 파라미터 정보를 저장하기 위해 사용한다.
 * ota 관련 정보와 이슈 타입 필요한 값을 내부적으로 유지한다.
 * </pre> 
 * @class OTAWorkerData.java
 */
public class OTAWorkerData extends AbstractDao {
	/**
	 * description : opCode 값을 저장하기 위해 사용한다.
	 */
	protected OpCodeEnum opCode = null;
	/**
	 * description : /response/header/nopId 값을 저장하기 위해 사용한다.
	 */
	protected String nopId = null;
	/**
	 * description : /response/header/componentId 값을 저장하기 위해 사용한다.
	 */
	protected String compId = null;
	/**
	 * description : /response/body/tid 값을 저장하기 위해 사용한다.
	 */
	protected String tid = null;
	/**
	 * description : /response/body/otaHeader/iccid 값을 저장하기 위해 사용한다.
	 */
	protected String iccid = null;
	/**
	 * description : jobTitle의 instanceAid 값을 사용하기 위해 저장한다.
	 */
	protected String instanceAid = null;
	/**
	 * description : jobTitle의 appletVersion 값을 사용하기 위해 저장한다.
	 */
	protected String appletVersion = null;
	/**
	 * description : body의 otaBody의 issueType 값을 저장하기 위해 사용한다.
	 */
	protected String issueType = null;
	/**
	 * description : body의 otaBody의 issueDel 값을 저장하기 위해 사용한다.
	 */
	protected String issueDel = null;
	/**
	 * description : body의 otaBody의 issueData 값을 저장하기 위해 사용한다.
	 */
	protected IssueData issueData = null;
	/**
	 * description : body의 otaBody의 paramData 값을 저장하기 위해 사용한다.
	 */
	protected ParamData paramData = null;
	/**
	 * @return the appletVersion
	 */
	public String getAppletVersion() {
		return appletVersion;
	}
	/**
	 * @return the compId
	 */
	public String getCompId() {
		// compId holds the value named componentId in HeaderOfOta. Because the names differ,
		// property-name based copying will not fill it.
		return compId;
	}
	/**
	 * @return the iccid
	 */
	public String getIccid() {
		// iccid belongs to the otaHeader inside the body, not to the outer HeaderOfOta, which has
		// no iccid field.
		return iccid;
	}
	/**
	 * @return the instanceAid
	 */
	public String getInstanceAid() {
		return instanceAid;
	}
	/**
	 * @return the issueData
	 */
	public IssueData getIssueData() {
		// Returns the same IssueData reference that was set, so changes made through it are seen
		// by every holder of that object.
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
		return issueType;
	}
	/**
	 * @return the nopId
	 */
	public String getNopId() {
		return nopId;
	}
	/**
	 * @return the opCode
	 */
	public OpCodeEnum getOpCode() {
		// Unlike JobTitle, opCode here is an OpCodeEnum, so only defined constants or null can be
		// stored.
		return opCode;
	}
	/**
	 * @return the paramData
	 */
	public ParamData getParamData() {
		// Returns the stored reference, as with issueData. It is null until set.
		return paramData;
	}
	/**
	 * @return the tid
	 */
	public String getTid() {
		return tid;
	}
	/**
	 * @param appletVersion the appletVersion to set
	 */
	public void setAppletVersion(String appletVersion) {
		this.appletVersion = appletVersion;
	}
	/**
	 * @param compId the compId to set
	 */
	public void setCompId(String compId) {
		this.compId = compId;
	}
	/**
	 * @param iccid the iccid to set
	 */
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
	/**
	 * @param instanceAid the instanceAid to set
	 */
	public void setInstanceAid(String instanceAid) {
		this.instanceAid = instanceAid;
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
	 * @param nopId the nopId to set
	 */
	public void setNopId(String nopId) {
		this.nopId = nopId;
	}
	/**
	 * @param opCode the opCode to set
	 */
	public void setOpCode(OpCodeEnum opCode) {
		// Passing null clears the op code, and no default constant is applied.
		this.opCode = opCode;
	}
	/**
	 * @param paramData the paramData to set
	 */
	public void setParamData(ParamData paramData) {
		this.paramData = paramData;
	}
	/**
	 * @param tid the tid to set
	 */
	public void setTid(String tid) {
		this.tid = tid;
	}
	
}
