package com.lordara.core.ocsp.api;

/**
 * 상태 서버 응답 형식 오류.
 */
public class OCSPRequestApiIllegalFormatException extends OCSPRequestApiSystemException
{
	public OCSPRequestApiIllegalFormatException(String msg)
	{
		super(msg);
	}
}
