package com.lordara.cpv.crl;

public class CRLVerifyException extends Exception
{
	public CRLVerifyException(String msg)
	{
		super(msg);
	}
}
