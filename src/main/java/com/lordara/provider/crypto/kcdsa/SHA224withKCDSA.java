package com.lordara.provider.crypto.kcdsa;

/**
 * KCDSA signature with SHA224.
 */
public class SHA224withKCDSA extends KCDSA {

	public SHA224withKCDSA() {
		super("SHA224");
	}
}
