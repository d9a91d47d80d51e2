package com.lordara.cpv.exception;

/**
 * 경로 검증 실패: max path length limit.
 */
public class MaxPathLengthLimitException extends PathValidateException
{
	public MaxPathLengthLimitException(String msg)
	{
		super(msg);
	}

	public MaxPathLengthLimitException(Exception cause)
	{
		super(cause);
	}
}
