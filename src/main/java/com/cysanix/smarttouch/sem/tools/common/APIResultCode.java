package com.cysanix.smarttouch.sem.tools.common;

/**
 * Result of an API call, handed to SEManagerConnection.onResultAPI. Workers attach the server's
 * error code to a failure through setMessage.
 */
public enum APIResultCode {
	SUCCESS,
	ERROR_INVALID_PARAM,
	ERROR_INVALID_APPKEY,
	ERROR_INVALID_NOPKEY,
	ERROR_INVALID_COMPONENT_STATE,
	ERROR_INVALID_SMARTCARD,
	ERROR_COMPONENT_PERMISSION_FAIL,
	ERROR_AID_PERMISSION_FAIL,
	ERROR_INVALID_PACKAGE,
	ERROR_PARTNER_PERMISSION_FAIL,
	ERROR_MOBILETOUCH_RECORD_EMPTY,
	ERROR_SEMS_INTERACTION_FAIL,
	ERROR_OP_INTERACTION_FAIL,
	ERROR_OTA_INTERACTION_FAIL,
	ERROR_COUPON_INTERACTION_FAIL,
	ERROR_UNKNOWN;

	private String message = null;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
