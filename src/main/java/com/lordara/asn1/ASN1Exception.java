package com.lordara.asn1;

/**
 * Thrown when an ASN.1 value can't be encoded or decoded. It is unchecked, so the
 * encoders and decoders need not declare it.
 */
public class ASN1Exception extends RuntimeException
{
	public ASN1Exception()
	{
	}

	public ASN1Exception(String msg)
	{
		super(msg);
	}

	public ASN1Exception(Throwable cause)
	{
		super(cause);
	}

	public ASN1Exception(Throwable cause, String msg)
	{
		super(msg, cause);
	}
}
