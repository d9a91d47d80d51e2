package com.lordara.provider.crypto.kcdsa;

/**
 * KCDSA signature with SHA1.
 */
public class SHA1withKCDSA extends KCDSA {

	public SHA1withKCDSA() {
		super("SHA1");
	}
}
