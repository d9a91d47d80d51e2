package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarPackageNameException extends Exception {

	public STIllegarPackageNameException() {
		super();
	}

	public STIllegarPackageNameException(String message) {
		super(message);
	}
}
