package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * 
 * <pre>   
 * description : /response/body의 otaBody의 rpduList의 값을 저장하기 위해 사용한다.
 * </pre> 
 * @class Rpdu.java
 */
public class Rpdu extends AbstractDao {
	
	/**
	 * description : /response/body/otaBody의 rpduList의 respCode의 값을 저장하기 위해 사용한다.
	 */
	protected String respCode = null;
	/**
	 * description : /response/body/otaBody의 rpduList의 rpdu의 값을 저장하기 위해 사용한다.
	 */
	protected String rpduString = null;
	/**
	 * @return the respCode
	 */
	public String getRespCode() {
		// respCode is kept as text, and nothing here checks it against rpduString.
		return respCode;
	}
	/**
	 * @return the rpduString
	 */
	public String getRpduString() {
		// The getter is named for rpduString, so bean-based mapping sees a property named
		// rpduString rather than rpdu.
		return rpduString;
	}
	/**
	 * @param respCode the respCode to set
	 */
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	/**
	 * @param rpduString the rpduString to set
	 */
	public void setRpduString(String rpduString) {
		this.rpduString = rpduString;
	}
}
