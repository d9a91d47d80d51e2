package com.lordara.license.crypto.asn1;

public class Base64Exception extends Exception
{
	public Base64Exception(String msg)
	{
		super(msg);
	}
}
