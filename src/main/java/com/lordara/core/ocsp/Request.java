package com.lordara.core.ocsp;

import java.security.cert.X509Certificate;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extensions;

/**
 * <pre>
 * Request ::= SEQUENCE {
 *     reqCert                    CertID,
 *     singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class Request
{
	private CertID certId = new CertID();
	private Extensions extensions = new Extensions();

	public Request()
	{
	}

	public Request(String hashAlg, X509Certificate issuer, X509Certificate cert) throws OCSPException
	{
		certId = new CertID(new AlgorithmID(hashAlg), issuer, cert);
	}

	public CertID getCertID()
	{
		return certId;
	}

	public Extensions getExtensions()
	{
		return extensions;
	}

	public void decode(ASN1Decoder d)
	{
		int seq = d.decodeSequence();
		certId = new CertID();
		certId.decode(d);
		extensions.clear();
		if (!d.endOf(seq)) {
			int ext = d.decodeExplicit(ASN1Tag.makeContextTag(0));
			extensions.decode(d);
			d.endOf(ext);
			d.endOf(seq);
		}
	}

	public void encode(ASN1Encoder e)
	{
		int seq = e.encodeSequence();
		certId.encode(e);
		if (extensions.size() > 0) {
			int ext = e.encodeExplicit(ASN1Tag.makeContextTag(0));
			extensions.encode(e);
			e.endOf(ext);
		}
		e.endOf(seq);
	}
}
