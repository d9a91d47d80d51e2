package com.lordara.provider.crypto.cipher;

/**
 * Generates random AES keys (128 bits unless init gives a size).
 */
public class RijndaelKeyGenerator extends BlockKeyGenerator {

	public RijndaelKeyGenerator() {
		super(new RijndaelKeyFactory(), 16);
	}
}
