package com.lordara.license.crypto.asn1;

public class ASN1Exception extends Exception
{
	public ASN1Exception(String msg)
	{
		super(msg);
	}
}
