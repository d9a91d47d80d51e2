package com.cysanix.smarttouch.sem.tools.common;

/**
 * A failed server exchange; the error code is the server's (header result code or error data code).
 */
public class STSEMSProcException extends Exception {
	private String errorCode = null;

	public STSEMSProcException(String message) {
		super(message);
	}

	public STSEMSProcException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
