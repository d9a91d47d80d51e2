package com.lordara.provider.crypto.cipher;

/**
 * Generates random RC2 keys (128 bits unless init gives a size).
 */
public class RC2KeyGenerator extends BlockKeyGenerator {

	public RC2KeyGenerator() {
		super(new RC2KeyFactory(), 16);
	}
}
