package com.lordara.provider.crypto.cipher;

/**
 * RC5 in CBC mode, with PKCS#5 padding unless NoPadding is set.
 */
public class RC5cbc extends CBCWrapper {

	public RC5cbc() {
		super(BlockCipherEngine.wrap(new RC5(), "RC5"));
		paddingMode = 1;
	}
}
