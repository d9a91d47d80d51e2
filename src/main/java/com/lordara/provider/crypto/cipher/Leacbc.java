package com.lordara.provider.crypto.cipher;

/**
 * LEA in CBC mode, with PKCS#5 padding unless NoPadding is set.
 */
public class Leacbc extends CBCWrapper {

	public Leacbc() {
		super(BlockCipherEngine.wrap(new Lea(), "LEA"));
		paddingMode = 1;
	}
}
