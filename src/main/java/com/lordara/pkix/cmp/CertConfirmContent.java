package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

import java.util.Vector;

/**
 * <pre>
 * CertConfirmContent ::= SEQUENCE OF CertStatus
 * CertStatus ::= SEQUENCE {
 *     certHash    OCTET STRING,
 *     certReqId   INTEGER,
 *     statusInfo  PKIStatusInfo OPTIONAL }
 * </pre>
 * Each entry is kept as { byte[] certHash, Integer certReqId, PKIStatusInfo or null }.
 */
public class CertConfirmContent implements ASN1Type
{
	private Vector statuses = new Vector();

	public void decode(ASN1Decoder dec)
	{
		statuses.removeAllElements();
		int list = dec.decodeSequenceOf();
		while (!dec.endOf(list))
		{
			int seq = dec.decodeSequence();
			byte[] hash = dec.decodeOctetString();
			int id = dec.decodeIntegerAsInt();
			PKIStatusInfo info = null;
			if (!dec.endOf(seq))
			{
				info = new PKIStatusInfo();
				info.decode(dec);
				dec.endOf(seq);
			}
			statuses.addElement(new Object[] { hash, Integer.valueOf(id), info });
		}
	}

	public void encode(ASN1Encoder enc)
	{
		int list = enc.encodeSequenceOf();
		for (int i = 0; i < statuses.size(); i++)
		{
			Object[] s = (Object[])statuses.elementAt(i);
			int seq = enc.encodeSequence();
			enc.encodeOctetString((byte[])s[0]);
			enc.encodeInteger(((Integer)s[1]).intValue());
			if (s[2] != null)
				((PKIStatusInfo)s[2]).encode(enc);
			enc.endOf(seq);
		}
		enc.endOf(list);
	}
}
