package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * 
 * <pre>   
 * description : ota request 또는 response의 Body의 값을 저장하기 위해 사용한다.
 * ota request 또는 response의 Body는 tid, ota 헤더, ota 바디의 구성된다.
 * </pre> 
 * @class BodyOfOta.java
 */
public class BodyOfOta extends AbstractDao {
	/**
	 * description : /request/body의 tid 값을 저장하기 위해 사용한다.
	 */
	protected String tid = null; 
	/**
	 * description : /request/body의 otaHeader 값을 저장하기 위해 사용한다.
	 */
	protected OtaHeader otaHeader = null;
	/**
	 * description : /request/body의 otaBody 값을 저장하기 위해 사용한다.
	 */
	protected OtaBody otaBody = null;
	/**
	 * @return the otaBody
	 */

	public OtaBody getOtaBody() {
		// May return null. The tid, otaHeader and otaBody all start null, and nothing here
		// requires any of them to be set before use.
		return otaBody;
	}
	/**
	 * @return the otaHeader
	 */
	public OtaHeader getOtaHeader() {
		return otaHeader;
	}
	/**
	 * @return the tid
	 */
	public String getTid() {
		// The tid is stored as any string, empty included. No format or length rule is enforced.
		return tid;
	}
	/**
	 * @param otaBody the otaBody to set
	 */
	public void setOtaBody(OtaBody otaBody) {
		this.otaBody = otaBody;
	}
	/**
	 * @param otaHeader the otaHeader to set
	 */
	public void setOtaHeader(OtaHeader otaHeader) {
		this.otaHeader = otaHeader;
	}
	/**
	 * @param tid the tid to set
	 */
	public void setTid(String tid) {
		this.tid = tid;
	}
}
