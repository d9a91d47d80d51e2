package com.lordara.provider.crypto.cipher;

/**
 * Generates random RC4 keys (128 bits unless init gives a size).
 */
public class RC4KeyGenerator extends BlockKeyGenerator {

	public RC4KeyGenerator() {
		super(new RC4KeyFactory(), 16);
	}
}
