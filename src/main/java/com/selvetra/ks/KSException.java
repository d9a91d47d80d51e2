package com.selvetra.ks;

/**
 * KS 라이브러리 오류. 오류 코드로 만든 경우 메시지는 코드 문자열이다.
 */
public class KSException extends Exception {
	private static final long serialVersionUID = 1L;

	public KSException(int code) {
		super(String.valueOf(code));
	}

	public KSException(String message) {
		super(message);
	}
}
