package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 한 ASN.1 값과 그 DER 부호.
 */
public class ASN1Info
{
	private final ASN1 value;

	public ASN1Info(ASN1 value) throws ASN1Exception
	{
		if (value == null)
			throw new ASN1Exception("ASN.1 값이 없습니다.");
		this.value = value;
	}

	public ASN1Info(InputStream in) throws ASN1Exception
	{
		this.value = new DERCoder().decode(in);
	}

	public ASN1Info(byte[] der) throws ASN1Exception
	{
		this.value = new DERCoder().decode(der);
	}

	public ASN1 getComponentAt(int index) throws ASN1Exception
	{
		return value.getComponentAt(index);
	}

	public ASN1 toASN1()
	{
		return value;
	}

	public byte[] toByteArray()
	{
		return new DERCoder().encode(value);
	}

	public void writeTo(OutputStream out) throws IOException
	{
		new DERCoder().encodeTo(value, out);
	}
}
