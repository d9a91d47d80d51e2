package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: key usage violate.
 */
public class KeyUsageViolateException extends PathValidateException
{
	public KeyUsageViolateException(String msg)
	{
		super(msg);
	}

	public KeyUsageViolateException(Exception cause)
	{
		super(cause);
	}
}
