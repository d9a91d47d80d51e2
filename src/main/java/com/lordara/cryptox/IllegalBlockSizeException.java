package com.lordara.cryptox;

/**
 * The javax.crypto.IllegalBlockSizeException of this package; callers may catch either type.
 */
public class IllegalBlockSizeException extends javax.crypto.IllegalBlockSizeException {

	public IllegalBlockSizeException() {
		super();
	}

	public IllegalBlockSizeException(String msg) {
		super(msg);
	}
}
