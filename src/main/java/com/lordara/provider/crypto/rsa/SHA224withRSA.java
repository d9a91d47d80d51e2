package com.lordara.provider.crypto.rsa;

/**
 * RSA PKCS#1 v1.5 signature with SHA224.
 */
public class SHA224withRSA extends RSASignature {

	public SHA224withRSA() {
		super("SHA224", "2.16.840.1.101.3.4.2.4");
	}
}
