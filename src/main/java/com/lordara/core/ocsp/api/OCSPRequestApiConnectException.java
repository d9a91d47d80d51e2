package com.lordara.core.ocsp.api;

/**
 * 상태 서버에 연결하지 못함.
 */
public class OCSPRequestApiConnectException extends OCSPRequestApiSystemException
{
	public OCSPRequestApiConnectException(String msg)
	{
		super(msg);
	}
}
