package com.lordara.cpv.crl.fetcher;

/**
 * CRL 을 가져오지 못함.
 */
public class TransportException extends Exception
{
	public TransportException(String msg)
	{
		super(msg);
	}

	public TransportException(Exception e)
	{
		super(e);
	}
}
