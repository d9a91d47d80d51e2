package com.cysanix.smarttouch.sem.tools.common;

public class STIllegarAppKeyException extends Exception {

	public STIllegarAppKeyException() {
		super();
	}

	public STIllegarAppKeyException(String message) {
		super(message);
	}
}
