package com.lordara.pkcs.pkcs11.objects;

import java.math.BigInteger;

/**
 * A byte array attribute (key values, DER encodings, ids); big integers are stored unsigned.
 */
public class ByteArrayAttribute extends PKCS11Attribute
{
	public ByteArrayAttribute(long type)
	{
		super(type);
	}

	public byte[] getBytes()
	{
		return (byte[])ckAttribute.value;
	}

	public void setBytes(byte[] value)
	{
		setPresent(value != null);
		if (value != null)
			ckAttribute.value = value;
	}

	public BigInteger getBigInteger()
	{
		return new BigInteger(1, getBytes());
	}

	public void setBigInteger(BigInteger value)
	{
		byte[] b = value.toByteArray();
		if (b.length > 1 && b[0] == 0)
		{
			byte[] unsigned = new byte[b.length - 1];
			System.arraycopy(b, 1, unsigned, 0, unsigned.length);
			b = unsigned;
		}
		setBytes(b);
	}
}
