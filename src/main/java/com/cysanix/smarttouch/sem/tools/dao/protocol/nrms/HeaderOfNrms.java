/*
 * Common header shared by NRMS request and response messages. The client type and id identify the
 * caller, and the result code and message carry the outcome. All four fields start null and are
 * plain get/set properties with no checks.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.nrms;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public class HeaderOfNrms extends AbstractDao {
	protected String 		clientType							= null;		// client type
	protected String 		clientId 								= null;		// client id
	protected String 		resultCode								= null;		// 결과 코드
	protected String 		resultMsg							= null;

	public String getClientId() {
		return clientId;
	}
	public String getClientType() {
		return clientType;
	}
	public String getResultCode() {
		return resultCode;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
