package com.lordara.xsafe.cert;

/**
 * INIplugin 통신 데이터 처리 예외 (오류코드 5000번대).
 * Unchecked: thrown from methods that declare nothing.
 */
public class INIXSAFEProtocolException extends RuntimeException
{
	private int errorCode;

	public INIXSAFEProtocolException(String msg, int errorCode)
	{
		super(msg);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
