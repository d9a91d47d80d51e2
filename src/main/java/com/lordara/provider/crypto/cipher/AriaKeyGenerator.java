package com.lordara.provider.crypto.cipher;

/**
 * Generates random ARIA keys (128 bits unless init gives a size).
 */
public class AriaKeyGenerator extends BlockKeyGenerator {

	public AriaKeyGenerator() {
		super(new AriaKeyFactory(), 16);
	}
}
