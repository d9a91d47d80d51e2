package com.lordara.cryptox;

/**
 * The javax.crypto.ShortBufferException of this package; callers may catch either type.
 */
public class ShortBufferException extends javax.crypto.ShortBufferException {

	public ShortBufferException() {
		super();
	}

	public ShortBufferException(String msg) {
		super(msg);
	}
}
