package com.lordara.provider.crypto.ecdsa;

/**
 * ECDSA signature with SHA224.
 */
public class SHA224withECDSA extends ECDSA {

	public SHA224withECDSA() {
		super("SHA224");
	}
}
