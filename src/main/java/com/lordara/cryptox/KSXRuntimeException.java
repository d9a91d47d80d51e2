package com.lordara.cryptox;

/**
 * Thrown when the KS X ISO/IEC 24759 module state or its rules forbid an operation.
 */
public class KSXRuntimeException extends RuntimeException {

	public KSXRuntimeException(String msg) {
		super(msg);
	}

	public KSXRuntimeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
