package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

import java.security.cert.X509Certificate;

/**
 * <pre>
 * CertResponse ::= SEQUENCE {
 *     certReqId         INTEGER,
 *     status            PKIStatusInfo,
 *     certifiedKeyPair  CertifiedKeyPair OPTIONAL,
 *     rspInfo           OCTET STRING OPTIONAL }
 * </pre>
 */
public class CertResponse implements ASN1Type
{
	private int certReqId;
	private PKIStatusInfo statusInfo = new PKIStatusInfo();
	private CertifiedKeyPair certifiedKeyPair;
	private byte[] rspInfo;

	public CertResponse()
	{
	}

	public void decode(ASN1Decoder dec)
	{
		int seq = dec.decodeSequence();
		certReqId = dec.decodeIntegerAsInt();
		statusInfo = new PKIStatusInfo();
		statusInfo.decode(dec);
		certifiedKeyPair = null;
		rspInfo = null;
		// SEQUENCE: certifiedKeyPair; OCTET STRING: rspInfo
		if (!dec.nextIsOptional(0x30))
		{
			certifiedKeyPair = new CertifiedKeyPair();
			certifiedKeyPair.decode(dec);
		}
		if (!dec.nextIsOptional(0x04))
			rspInfo = dec.decodeOctetString();
		dec.endOf(seq);
	}

	public void encode(ASN1Encoder enc)
	{
		int seq = enc.encodeSequence();
		enc.encodeInteger(certReqId);
		statusInfo.encode(enc);
		if (certifiedKeyPair != null)
			certifiedKeyPair.encode(enc);
		if (rspInfo != null)
			enc.encodeOctetString(rspInfo);
		enc.endOf(seq);
	}

	public PKIStatusInfo getStatusInfo() { return statusInfo; }

	public CertifiedKeyPair getCertifiedKeyPair() { return certifiedKeyPair; }

	/** The issued certificate in clear, or null when there is none (or it is encrypted). */
	public X509Certificate getIssuedCert()
	{
		return certifiedKeyPair == null ? null : certifiedKeyPair.getCertificate();
	}
}
