package com.lordara.cryptox;

/**
 * The javax.crypto.NoSuchPaddingException of this package; callers may catch either type.
 */
public class NoSuchPaddingException extends javax.crypto.NoSuchPaddingException {

	public NoSuchPaddingException() {
		super();
	}

	public NoSuchPaddingException(String msg) {
		super(msg);
	}
}
