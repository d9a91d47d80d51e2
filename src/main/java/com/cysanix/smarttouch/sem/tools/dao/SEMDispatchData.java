/*
 * Keeps one dispatch record with an API type, a status and a message. The record is created lazily
 * by getInstance and then shared by every caller. Because all callers receive the same object, a
 * setter call made anywhere is seen by every other holder.
 */
package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Dispatch 정보 관리 객체
 */
public class SEMDispatchData {
	private static SEMDispatchData instance;
	
	protected APITypeCode	type			= null;	// API Type
	protected String		status			= null;	// Applet의 상태정보 : 사용방법 (공용항목)
	protected String		message			= null; 

	/**
	 * The constructor is private, so getInstance is the only way to obtain the object. It starts
	 * type at NONE and status and message as empty strings, so the getters return non-null values
	 * until a setter stores null.
	 */
	private SEMDispatchData() {
		this.type 			= APITypeCode.NONE;
		this.status			= "";
		this.message		= "";
	}

	public static SEMDispatchData getInstance() {
		// The object is created on the first call, and every later call returns that same object.
		if (instance == null) {
			instance = new SEMDispatchData();
		}
		return instance;
	}

	/**
	 * Getters
	 */
	public String getMessage() {
		return message;
	}
	public String getStatus() {
		return status;
	}
	public APITypeCode getType() {
		return type;
	}

	/**
	 * Setters
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setType(APITypeCode type) {
		this.type = type;
	}
}
