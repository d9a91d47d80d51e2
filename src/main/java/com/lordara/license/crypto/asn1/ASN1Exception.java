package com.lordara.license.crypto.asn1;

/**
 * ASN.1 부호화/복호화 오류.
 */
public class ASN1Exception extends Exception
{
	public ASN1Exception(String msg)
	{
		super(msg);
	}
}
