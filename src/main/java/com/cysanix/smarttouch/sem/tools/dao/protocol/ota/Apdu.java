package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * 
 * <pre>   
 * description : /response/body의 otaBody의 apduList의 값을 저장하기 위해 사용한다.
 * </pre> 
 * @class Apdu.java
 */
public class Apdu extends AbstractDao {
	
	/**
	 * 
	 * description : /response/body의 otaBody의 apduList의 apdu를 값을 저장하기 위해 사용한다.
	 * 
	 */
	protected String apdu = null;

	/**
	 * @return the apdu
	 */
	public String getApdu() {
		// Returns null until setApdu is called; the command text is kept exactly as set, with no
		// format or length check.
		return apdu;
	}

	/**
	 * @param apdu the apdu to set
	 */
	public void setApdu(String apdu) {
		this.apdu = apdu;
	}
	
}
