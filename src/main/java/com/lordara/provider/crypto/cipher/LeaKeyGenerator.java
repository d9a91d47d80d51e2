package com.lordara.provider.crypto.cipher;

/**
 * Generates random LEA keys (128 bits unless init gives a size).
 */
public class LeaKeyGenerator extends BlockKeyGenerator {

	public LeaKeyGenerator() {
		super(new LeaKeyFactory(), 16);
	}
}
