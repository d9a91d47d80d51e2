package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: invalid trust anchor.
 */
public class InvalidTrustAnchorException extends PathValidateException
{
	public InvalidTrustAnchorException(String msg)
	{
		super(msg);
	}

	public InvalidTrustAnchorException(Exception cause)
	{
		super(cause);
	}
}
