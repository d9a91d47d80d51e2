package com.lordara.provider.crypto.cipher;

/**
 * Generates random SEED keys (128 bits unless init gives a size).
 */
public class SeedKeyGenerator extends BlockKeyGenerator {

	public SeedKeyGenerator() {
		super(new SeedKeyFactory(), 16);
	}
}
