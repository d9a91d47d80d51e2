package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: issuer not matched.
 */
public class IssuerNotMatchedException extends PathValidateException
{
	public IssuerNotMatchedException(String msg)
	{
		super(msg);
	}

	public IssuerNotMatchedException(Exception cause)
	{
		super(cause);
	}
}
