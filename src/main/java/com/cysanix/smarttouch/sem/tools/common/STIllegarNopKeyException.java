package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarNopKeyException extends Exception {

	public STIllegarNopKeyException() {
		super();
	}

	public STIllegarNopKeyException(String message) {
		super(message);
	}
}
