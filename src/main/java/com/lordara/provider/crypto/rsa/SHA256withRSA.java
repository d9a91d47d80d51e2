package com.lordara.provider.crypto.rsa;

/**
 * RSA PKCS#1 v1.5 signature with SHA256.
 */
public class SHA256withRSA extends RSASignature {

	public SHA256withRSA() {
		super("SHA256", "2.16.840.1.101.3.4.2.1");
	}
}
