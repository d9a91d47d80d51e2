package com.lordara.core.ocsp.api;

/**
 * 상태 서버 요청 오류.
 */
public class OCSPRequestApiSystemException extends Exception
{
	public OCSPRequestApiSystemException(String msg)
	{
		super(msg);
	}
}
