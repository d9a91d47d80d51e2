package com.lordara.inisafesign.exception;

import com.lordara.core.exception.INICoreException;

/**
 * INISAFESign 예외.
 */
public class SignCertificateException extends INICoreException
{
	public SignCertificateException(String msg)
	{
		super(msg);
	}
}
