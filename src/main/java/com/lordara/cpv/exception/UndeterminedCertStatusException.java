package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: undetermined cert status.
 */
public class UndeterminedCertStatusException extends PathValidateException
{
	public UndeterminedCertStatusException(String msg)
	{
		super(msg);
	}

	public UndeterminedCertStatusException(Exception cause)
	{
		super(cause);
	}
}
