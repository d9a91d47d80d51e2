package com.cysanix.smarttouch.sem.tools.common;

public class STMobileTouchRecordEmptyException extends Exception {

	public STMobileTouchRecordEmptyException() {
		super();
	}

	public STMobileTouchRecordEmptyException(String message) {
		super(message);
	}
}
