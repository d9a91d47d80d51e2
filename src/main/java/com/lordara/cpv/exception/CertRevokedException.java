package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: cert revoked.
 */
public class CertRevokedException extends PathValidateException
{
	public CertRevokedException(String msg)
	{
		super(msg);
	}

	public CertRevokedException(Exception cause)
	{
		super(cause);
	}
}
