package com.lordara.inisafesign.exception;

import com.lordara.core.exception.INICoreException;

/**
 * 클라이언트 서명 검증 예외.
 */
public class ClientSignException extends INICoreException
{
	public ClientSignException()
	{
		super();
	}
}
