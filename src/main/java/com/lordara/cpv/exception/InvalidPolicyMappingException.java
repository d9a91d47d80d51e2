package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: invalid policy mapping.
 */
public class InvalidPolicyMappingException extends PathValidateException
{
	public InvalidPolicyMappingException(String msg)
	{
		super(msg);
	}

	public InvalidPolicyMappingException(Exception cause)
	{
		super(cause);
	}
}
