package com.lordara.cpv.crl.manager;

/**
 * CRL 을 얻지 못함.
 */
public class CRLManagerException extends Exception
{
	public CRLManagerException(String msg)
	{
		super(msg);
	}

	public CRLManagerException(Exception e)
	{
		super(e);
	}
}
