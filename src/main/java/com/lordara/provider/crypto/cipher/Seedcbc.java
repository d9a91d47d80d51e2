package com.lordara.provider.crypto.cipher;

/**
 * SEED in CBC mode, with PKCS#5 padding unless NoPadding is set.
 */
public class Seedcbc extends CBCWrapper {

	public Seedcbc() {
		super(BlockCipherEngine.wrap(new Seed(), "SEED"));
		paddingMode = 1;
	}
}
