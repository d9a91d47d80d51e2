package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.pki.util.Hex;

import java.util.Arrays;

/**
 * The x400Address alternative of GeneralName. The ORAddress is kept as its encoding, with the
 * SEQUENCE tag; only equal addresses can be compared.
 */
public class X400Address implements GeneralNameInterface
{
	byte[] encoded;

	X400Address(ASN1Decoder d)
	{
		encoded = d.decodeAnyAsByteArray();
		encoded[0] = 0x30;
	}

	public int constrains(GeneralNameInterface other)
	{
		if (other == null || other.getType() != 3)
			return -1;
		if (equals(other))
			return 0;
		throw new UnsupportedOperationException("Narrowing, widening and matching are not supported for X400Address");
	}

	public void encode(ASN1Encoder e)
	{
		e.encodeAny(encoded);
	}

	public boolean equals(Object o)
	{
		return o instanceof X400Address && Arrays.equals(encoded, ((X400Address) o).encoded);
	}

	public int hashCode()
	{
		return Arrays.hashCode(encoded);
	}

	public int getType()
	{
		return 3;
	}

	public String toString()
	{
		return toString(false, false);
	}

	public String toString(boolean lowerCase, boolean isSubject)
	{
		String s = Hex.dumpHex(encoded);
		return isSubject ? "X400Address: " + s : s;
	}
}
