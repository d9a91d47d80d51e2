package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

/**
 * An encrypted VID, kept as its encoding and handed on as it is.
 */
public class EVID implements ASN1Type
{
	private byte[] encoded;

	public void decode(ASN1Decoder d)
	{
		encoded = d.decodeAnyAsByteArray();
	}

	public void encode(ASN1Encoder e)
	{
		e.encodeAny(encoded);
	}

	public byte[] getEncoded()
	{
		return encoded;
	}
}
