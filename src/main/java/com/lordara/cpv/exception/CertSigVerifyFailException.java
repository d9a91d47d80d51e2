package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: cert sig verify fail.
 */
public class CertSigVerifyFailException extends PathValidateException
{
	public CertSigVerifyFailException(String msg)
	{
		super(msg);
	}

	public CertSigVerifyFailException(Exception cause)
	{
		super(cause);
	}
}
