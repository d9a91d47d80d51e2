package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarCompPermissionException extends Exception {

	public STIllegarCompPermissionException() {
		super();
	}

	public STIllegarCompPermissionException(String message) {
		super(message);
	}
}
