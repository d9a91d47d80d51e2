package com.lordara.asn1;

/**
 * An object that writes itself to an ASN1Encoder and reads itself from an ASN1Decoder.
 */
public interface ASN1Type
{
	public void encode(ASN1Encoder encoder);

	public void decode(ASN1Decoder decoder);
}
