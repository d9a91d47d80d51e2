package com.lordara.provider.crypto.ecdsa;

/**
 * ECDSA signature with SHA1.
 */
public class SHA1withECDSA extends ECDSA {

	public SHA1withECDSA() {
		super("SHA1");
	}
}
