package com.lordara.pkix.cmp.client;

import com.lordara.asn1.useful.AlgorithmID;

import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Access to the user's key pair and certificate on a USIM. The library's caller hands in an
 * implementation for its card.
 */
public interface USIMAdapter
{
	/** Signs data with the USIM's private key; userVerify asks the card to check the user. */
	public byte[] sign(AlgorithmID algorithm, byte[] data, boolean userVerify)
			throws NoSuchProviderException;

	/** The public key of the USIM's key pair, put in certificate requests. */
	public PublicKey getPublicKey();

	/** The user certificate currently selected on the USIM, or null. */
	public Certificate getSelectedUserCertificate();

	/** Writes a newly issued certificate to the USIM. */
	public void setBufferUserCertificate(Certificate certificate);
}
