package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: name constraints violation.
 */
public class NameConstraintsViolationException extends PathValidateException
{
	public NameConstraintsViolationException(String msg)
	{
		super(msg);
	}

	public NameConstraintsViolationException(Exception cause)
	{
		super(cause);
	}
}
