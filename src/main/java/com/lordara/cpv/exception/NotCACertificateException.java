package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: not c a certificate.
 */
public class NotCACertificateException extends PathValidateException
{
	public NotCACertificateException(String msg)
	{
		super(msg);
	}

	public NotCACertificateException(Exception cause)
	{
		super(cause);
	}
}
