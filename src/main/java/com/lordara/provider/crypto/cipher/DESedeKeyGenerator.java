package com.lordara.provider.crypto.cipher;

/**
 * Generates random DESede keys (192 bits unless init gives a size).
 */
public class DESedeKeyGenerator extends BlockKeyGenerator {

	public DESedeKeyGenerator() {
		super(new DESedeKeyFactory(), 24);
	}
}
