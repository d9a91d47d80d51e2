package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: public key info fail.
 */
public class PublicKeyInfoFailException extends PathValidateException
{
	public PublicKeyInfoFailException(String msg)
	{
		super(msg);
	}

	public PublicKeyInfoFailException(Exception cause)
	{
		super(cause);
	}
}
