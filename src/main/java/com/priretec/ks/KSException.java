package com.priretec.ks;

/**
 * KS 라이브러리의 오류. code는 카드나 서버가 준 오류 코드(없으면 0).
 */
public class KSException extends Exception {
	private int code = 0;

	public KSException(String message) {
		super(message);
	}

	public KSException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
