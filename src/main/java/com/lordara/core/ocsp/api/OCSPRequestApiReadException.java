package com.lordara.core.ocsp.api;

/**
 * 상태 서버 응답을 읽지 못함.
 */
public class OCSPRequestApiReadException extends OCSPRequestApiSystemException
{
	public OCSPRequestApiReadException()
	{
		super("read error");
	}

	public OCSPRequestApiReadException(String msg)
	{
		super(msg);
	}
}
