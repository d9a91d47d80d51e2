package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarPartnerPermissionException extends Exception {

	public STIllegarPartnerPermissionException() {
		super();
	}

	public STIllegarPartnerPermissionException(String message) {
		super(message);
	}
}
