package com.lordara.provider.crypto.cipher;

/**
 * Generates random SSSS keys (128 bits unless init gives a size).
 */
public class SSSSKeyGenerator extends BlockKeyGenerator {

	public SSSSKeyGenerator() {
		super(new SSSSKeyFactory(), 16);
	}
}
