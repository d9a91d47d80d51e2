package com.lordara.provider.crypto.ecdsa;

/**
 * ECDSA signature with SHA256.
 */
public class SHA256withECDSA extends ECDSA {

	public SHA256withECDSA() {
		super("SHA256");
	}
}
