package com.selvetra.qrrelay;

/**
 * QR 인증서 중계 오류: 오류 코드(메시지는 코드 문자열) 또는 중계 서버가 보낸 메시지.
 */
public class QRRelayException extends Exception {
	private static final long serialVersionUID = 1L;

	public QRRelayException(int code) {
		super(String.valueOf(code));
	}

	public QRRelayException(String message) {
		super(message);
	}
}
