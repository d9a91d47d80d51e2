package com.lordara.provider.crypto.cipher;

/**
 * DES in CBC mode, with PKCS#5 padding unless NoPadding is set.
 */
public class DEScbc extends CBCWrapper {

	public DEScbc() {
		super(BlockCipherEngine.wrap(new DES(), "DES"));
		paddingMode = 1;
	}
}
