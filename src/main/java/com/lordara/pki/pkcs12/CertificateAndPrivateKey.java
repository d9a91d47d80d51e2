package com.lordara.pki.pkcs12;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * A certificate with the private key of its public key.
 */
public class CertificateAndPrivateKey
{
	private Certificate certificate;
	private PrivateKey privateKey;

	public CertificateAndPrivateKey(Certificate certificate, PrivateKey privateKey)
	{
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	public Certificate getCertificate()
	{
		return certificate;
	}

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}
}
