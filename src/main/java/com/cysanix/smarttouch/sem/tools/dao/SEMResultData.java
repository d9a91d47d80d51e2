/*
 * Keeps one shared result record holding an API type, a result code and a data payload of any
 * type. The payload is stored as Object, so readers must cast it to whatever type the producer
 * stored.
 */
package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * openAPI 결과 관리 객체
 */
public class SEMResultData {

	private static SEMResultData instance;
	
	protected APIResultCode resultCode	= null;
	protected APITypeCode	type		= null;
	protected Object		data		= null;
	
	/**
	 * The defaults are type NONE, result code ERROR_UNKNOWN and null data. A result that is read
	 * before anything is stored therefore reports an unknown error.
	 */
	private SEMResultData() {
		this.type 			= APITypeCode.NONE;
		this.resultCode		= APIResultCode.ERROR_UNKNOWN;
		this.data			= null;
	}

	public static SEMResultData getInstance() {
		if (instance == null) {
			instance = new SEMResultData();
		}
		return instance;
	}

	/**
	 * This method creates the instance if needed and then overwrites all three of its fields in
	 * place. Any reference obtained from an earlier call is the same object, so it now reports the
	 * newest type, code and data.
	 */
	public static SEMResultData getInstance(APITypeCode type, APIResultCode rCode, Object data) {
		if (instance == null) {
			instance = new SEMResultData();
		}
		
		instance.setType(type);
		instance.setResultCode(rCode);
		instance.setData(data);
		
		return instance;
	}

	
	/**
	 * Getters
	 */
	public Object getData() {
		return data;
	}
	public APIResultCode getResultCode() {
		return resultCode;
	}
	public APITypeCode getType() {
		return type;
	}
	
	/**
	 * Setters
	 * @param data
	 */
	public void setData(Object data) {
		this.data = data;
	}
	public void setResultCode(APIResultCode resultCode) {
		this.resultCode = resultCode;
	}
	public void setType(APITypeCode type) {
		this.type = type;
	}
}
