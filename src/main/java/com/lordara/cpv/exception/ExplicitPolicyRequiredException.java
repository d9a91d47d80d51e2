package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: explicit policy required.
 */
public class ExplicitPolicyRequiredException extends PathValidateException
{
	public ExplicitPolicyRequiredException(String msg)
	{
		super(msg);
	}

	public ExplicitPolicyRequiredException(Exception cause)
	{
		super(cause);
	}
}
