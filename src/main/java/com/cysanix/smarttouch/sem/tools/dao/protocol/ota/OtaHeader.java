package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * 
 * <pre>   
 * description : ota request 또는 response의 otaHeader의 값을 저장하기 위해 사용한다.
 * ota request 또는 response의 otaHeader는 msgType, iccid와 같은 통신에 필요한 정보와 관련이 있다.
 * 내부에서 jobTitle을 가진다.
 * </pre> 
 * @class OtaHeader.java
 */
public class OtaHeader extends AbstractDao {
	/**
	 * description : /request/body/otaHeader의 msgType 값을 저장하기 위해 사용한다.
	 */
	protected String msgType = null;
	/**
	 * description : /request/body/otaHeader의 iccid 값을 저장하기 위해 사용한다.
	 */
	protected String iccid = null;
	/**
	 * description : /request/body/otaHeader의 buffSize 값을 저장하기 위해 사용한다.
	 */
	protected String buffSize = null;
	/**
	 * description : /request/body/otaHeader의 jobTitle 값을 저장하기 위해 사용한다.
	 */
	protected JobTitle jobTitle = null;
	/**
	 * description : /request/body/otaHeader의 seqNum 값을 저장하기 위해 사용한다.
	 */
	protected String seqNum = null;
	/**
	 * description : /request/body/otaHeader의 nextUrl 값을 저장하기 위해 사용한다.
	 */
	protected String nextUrl = null;
	/**
	 * description : /request/body/otaHeader의 accessToken 값을 저장하기 위해 사용한다.
	 */
	protected String accessToken = null;
	/**
	 * @return the accessToken
	 */
	public String getAccessToken() {
		return accessToken;
	}
	/**
	 * @return the buffSize
	 */
	public String getBuffSize() {
		// buffSize is a String, so it must be parsed before use as a size. No range or digit check
		// is made here.
		return buffSize;
	}
	/**
	 * @return the iccid
	 */
	public String getIccid() {
		return iccid;
	}
	/**
	 * @return the jobTitle
	 */
	public JobTitle getJobTitle() {
		// jobTitle may be null, so callers reading instanceAid or opCode through it must check
		// first.
		return jobTitle;
	}
	/**
	 * @return the msgType
	 */
	public String getMsgType() {
		return msgType;
	}
	/**
	 * @return the nextUrl
	 */
	public String getNextUrl() {
		return nextUrl;
	}
	/**
	 * @return the seqNum
	 */
	public String getSeqNum() {
		// seqNum is text too. Incrementing it needs parsing, and text comparison orders "10"
		// before "9".
		return seqNum;
	}
	/**
	 * @param accessToken the accessToken to set
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	/**
	 * @param buffSize the buffSize to set
	 */
	public void setBuffSize(String buffSize) {
		this.buffSize = buffSize;
	}
	/**
	 * @param iccid the iccid to set
	 */
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
	/**
	 * @param jobTitle the jobTitle to set
	 */
	public void setJobTitle(JobTitle jobTitle) {
		this.jobTitle = jobTitle;
	}
	/**
	 * @param msgType the msgType to set
	 */
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	/**
	 * @param nextUrl the nextUrl to set
	 */
	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}
	/**
	 * @param seqNum the seqNum to set
	 */
	public void setSeqNum(String seqNum) {
		this.seqNum = seqNum;
	}
}
