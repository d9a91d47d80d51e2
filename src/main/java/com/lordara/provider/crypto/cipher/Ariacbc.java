package com.lordara.provider.crypto.cipher;

/**
 * ARIA in CBC mode, with PKCS#5 padding unless NoPadding is set.
 */
public class Ariacbc extends CBCWrapper {

	public Ariacbc() {
		super(BlockCipherEngine.wrap(new Aria(), "ARIA"));
		paddingMode = 1;
	}
}
