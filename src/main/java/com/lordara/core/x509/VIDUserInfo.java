package com.lordara.core.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

/**
 * <pre>
 * VIDUserInfo ::= SEQUENCE {
 *     virtualID  VID,
 *     type       OBJECT IDENTIFIER }   -- 1.2.410.200004.10.1.1.1 (VID)
 * </pre>
 */
public class VIDUserInfo implements ASN1Type
{
	public static final String OID_VID = "1.2.410.200004.10.1.1.1";

	private VID vid;

	public void decode(ASN1Decoder d)
	{
		int seq = d.decodeSequence();
		VID v = new VID();
		v.decode(d);
		ASN1OID type = d.decodeObjectIdentifier();
		d.endOf(seq);
		if (type.equals(OID_VID))
			vid = v;
	}

	public void encode(ASN1Encoder e)
	{
		int seq = e.encodeSequence();
		vid.encode(e);
		e.encodeObjectIdentifier(OID_VID);
		e.endOf(seq);
	}

	public VID getVID()
	{
		return vid;
	}
}
