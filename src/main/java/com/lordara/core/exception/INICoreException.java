package com.lordara.core.exception;

/**
 * INISAFE Core 예외. 오류코드를 함께 가진다.
 * Unchecked: callers catch it around methods that declare nothing.
 */
public class INICoreException extends RuntimeException
{
	private String errorCode = "";

	public INICoreException()
	{
		super();
	}

	public INICoreException(String msg)
	{
		super(msg);
	}

	public INICoreException(Exception e)
	{
		super(e);
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
	}
}
