package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.x509.Certificates;

import java.util.Vector;

/**
 * <pre>
 * CertRepMessage ::= SEQUENCE {
 *     caPubs    [1] SEQUENCE SIZE (1..MAX) OF Certificate OPTIONAL,
 *     response  SEQUENCE OF CertResponse }
 * </pre>
 */
public class CertRepMessage implements ASN1Type
{
	private Certificates caPubs = new Certificates();
	private Vector responses = new Vector();

	public CertRepMessage()
	{
	}

	public void decode(ASN1Decoder dec)
	{
		int seq = dec.decodeSequence();
		caPubs.clear();
		if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
		{
			int ex = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
			caPubs.decode(dec);
			dec.endOf(ex);
		}
		responses.removeAllElements();
		int list = dec.decodeSequenceOf();
		while (!dec.endOf(list))
		{
			CertResponse resp = new CertResponse();
			resp.decode(dec);
			responses.addElement(resp);
		}
		dec.endOf(seq);
	}

	public void encode(ASN1Encoder enc)
	{
		int seq = enc.encodeSequence();
		if (caPubs.size() > 0)
		{
			int ex = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
			caPubs.encode(enc);
			enc.endOf(ex);
		}
		int list = enc.encodeSequenceOf();
		for (int i = 0; i < responses.size(); i++)
			((CertResponse)responses.elementAt(i)).encode(enc);
		enc.endOf(list);
		enc.endOf(seq);
	}

	public int nOfResponses() { return responses.size(); }

	public CertResponse responseAt(int index) { return (CertResponse)responses.elementAt(index); }
}
