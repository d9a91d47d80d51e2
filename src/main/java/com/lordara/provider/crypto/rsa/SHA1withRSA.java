package com.lordara.provider.crypto.rsa;

/**
 * RSA PKCS#1 v1.5 signature with SHA1.
 */
public class SHA1withRSA extends RSASignature {

	public SHA1withRSA() {
		super("SHA1", "1.3.14.3.2.26");
	}
}
