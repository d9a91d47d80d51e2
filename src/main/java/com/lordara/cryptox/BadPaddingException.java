package com.lordara.cryptox;

/**
 * The javax.crypto.BadPaddingException of this package; callers may catch either type.
 */
public class BadPaddingException extends javax.crypto.BadPaddingException {

	public BadPaddingException() {
		super();
	}

	public BadPaddingException(String msg) {
		super(msg);
	}
}
