package com.selvetra.ks;

/**
 * CRL 검증 서버와의 통신 오류.
 */
public class CrlException extends Exception {
	private static final long serialVersionUID = 1L;

	public CrlException(String message) {
		super(message);
	}
}
