package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * 
 * <pre>   
 * description : ota request 또는 response의 header의 값을 저장하기 위해 사용한다.
 * ota request 또는 response의 Header는 clientType, client ID와 같은 정보이다.
 * </pre> 
 * @class HeaderOfOta.java
 */
public class HeaderOfOta extends AbstractDao {
	/**
	 * description : /request/header의 clientType 값을 저장하기 위해 사용한다.
	 */
	protected String clientType = null;
	/**
	 * description : /request/header의 clientId 값을 저장하기 위해 사용한다.
	 */
	protected String clientId = null;
	/**
	 * description : /request/header의 packageName 값을 저장하기 위해 사용한다.
	 */
	protected String packageName = null;
	/**
	 * description : /request/header의 componentId 값을 저장하기 위해 사용한다.
	 */
	protected String componentId = null;
	/**
	 * description : /request/header의 nopId 값을 저장하기 위해 사용한다.
	 */
	protected String nopId = null;
	/**
	 * description : /request/header의 resultCode 값을 저장하기 위해 사용한다.
	 */
	protected String resultCode = null;
	/**
	 * description : /request/header의 resultMsg 값을 저장하기 위해 사용한다.
	 */
	protected String resultMsg = null;
	/**
	 * @return the clientId
	 */
	public String getClientId() {
		// All seven fields start null, and getters return the stored value as is, with no
		// defaulting.
		return clientId;
	}
	/**
	 * @return the clientType
	 */
	public String getClientType() {
		return clientType;
	}
	/**
	 * @return the componentId
	 */
	public String getComponentId() {
		return componentId;
	}
	/**
	 * @return the nopId
	 */
	public String getNopId() {
		return nopId;
	}
	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}
	/**
	 * @return the resultCode
	 */
	public String getResultCode() {
		// This class serves as the header of both IOTAProtocol.Request and Response, so resultCode
		// and resultMsg also exist on request headers. Nothing here limits which fields a request
		// or a response may carry.
		return resultCode;
	}
	/**
	 * @return the resultMsg
	 */
	public String getResultMsg() {
		return resultMsg;
	}
	/**
	 * @param clientId the clientId to set
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	/**
	 * @param clientType the clientType to set
	 */
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	/**
	 * @param componentId the componentId to set
	 */
	public void setComponentId(String componentId) {
		// componentId here is held as compId in OTAWorkerData. Because the names differ, copying
		// that relies on matching property names would not carry it over.
		this.componentId = componentId;
	}
	/**
	 * @param nopId the nopId to set
	 */
	public void setNopId(String nopId) {
		this.nopId = nopId;
	}
	/**
	 * @param packageName the packageName to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	/**
	 * @param resultCode the resultCode to set
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	/**
	 * @param resultMsg the resultMsg to set
	 */
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
