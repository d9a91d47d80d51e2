package com.lordara.core.ocsp;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import com.lordara.asn1.ASN1OID;

/**
 * OCSP 응답 (responseBytes) 의 형식 (RFC 2560 4.2.1).
 */
public interface OCSPResponseType
{
	X509Certificate[] getCerts();

	Enumeration getResponses();

	ASN1OID getType();

	void set(ASN1OID type, byte[] data);

	void verify(PublicKey key) throws OCSPException;
}
