package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: cert time verify fail.
 */
public class CertTimeVerifyFailException extends PathValidateException
{
	public CertTimeVerifyFailException(String msg)
	{
		super(msg);
	}

	public CertTimeVerifyFailException(Exception cause)
	{
		super(cause);
	}
}
