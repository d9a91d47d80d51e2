package com.lordara.inisafesign.exception;

import com.lordara.core.exception.INICoreException;

/**
 * INISAFESign 예외.
 */
public class INISAFESignException extends INICoreException
{
	public INISAFESignException(String msg)
	{
		super(msg);
	}

	public INISAFESignException(Exception e)
	{
		super(e);
	}
}
