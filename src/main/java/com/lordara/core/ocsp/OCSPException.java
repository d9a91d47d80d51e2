package com.lordara.core.ocsp;

/**
 * OCSP 요청/응답 처리 오류.
 */
public class OCSPException extends Exception
{
	public OCSPException(String msg)
	{
		super(msg);
	}

	public OCSPException(Exception e)
	{
		super(e);
	}
}
