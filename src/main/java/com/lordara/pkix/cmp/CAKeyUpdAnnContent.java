package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.x509.X509CertImpl;

/**
 * <pre>
 * CAKeyUpdAnnContent ::= SEQUENCE {
 *     oldWithNew  Certificate,
 *     newWithOld  Certificate,
 *     newWithNew  Certificate }
 * </pre>
 */
public class CAKeyUpdAnnContent implements ASN1Type
{
	private X509CertImpl oldWithNew = new X509CertImpl();
	private X509CertImpl newWithOld = new X509CertImpl();
	private X509CertImpl newWithNew = new X509CertImpl();

	public void decode(ASN1Decoder dec)
	{
		int seq = dec.decodeSequence();
		oldWithNew = new X509CertImpl();
		oldWithNew.decode(dec);
		newWithOld = new X509CertImpl();
		newWithOld.decode(dec);
		newWithNew = new X509CertImpl();
		newWithNew.decode(dec);
		dec.endOf(seq);
	}

	public void encode(ASN1Encoder enc)
	{
		int seq = enc.encodeSequence();
		oldWithNew.encode(enc);
		newWithOld.encode(enc);
		newWithNew.encode(enc);
		enc.endOf(seq);
	}
}
