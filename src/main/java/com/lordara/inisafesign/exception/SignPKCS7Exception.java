package com.lordara.inisafesign.exception;

import com.lordara.core.exception.INICoreException;

/**
 * PKCS#7 처리 예외.
 */
public class SignPKCS7Exception extends INICoreException
{
	public SignPKCS7Exception(String msg)
	{
		super(msg);
	}

	public SignPKCS7Exception(Exception e)
	{
		super(e);
	}
}
