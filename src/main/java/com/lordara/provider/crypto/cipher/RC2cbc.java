package com.lordara.provider.crypto.cipher;

/**
 * RC2 in CBC mode, with PKCS#5 padding unless NoPadding is set.
 */
public class RC2cbc extends CBCWrapper {

	public RC2cbc() {
		super(BlockCipherEngine.wrap(new RC2(), "RC2"));
		paddingMode = 1;
	}
}
