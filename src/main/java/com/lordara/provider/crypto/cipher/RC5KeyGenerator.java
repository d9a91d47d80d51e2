package com.lordara.provider.crypto.cipher;

/**
 * Generates random RC5 keys (128 bits unless init gives a size).
 */
public class RC5KeyGenerator extends BlockKeyGenerator {

	public RC5KeyGenerator() {
		super(new RC5KeyFactory(), 16);
	}
}
