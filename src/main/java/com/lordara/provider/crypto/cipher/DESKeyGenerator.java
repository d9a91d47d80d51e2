package com.lordara.provider.crypto.cipher;

/**
 * Generates random DES keys (64 bits unless init gives a size).
 */
public class DESKeyGenerator extends BlockKeyGenerator {

	public DESKeyGenerator() {
		super(new DESKeyFactory(), 8);
	}
}
