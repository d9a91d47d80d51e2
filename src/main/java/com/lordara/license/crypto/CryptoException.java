package com.lordara.license.crypto;

public class CryptoException extends Exception
{
	public CryptoException(String msg)
	{
		super(msg);
	}
}
