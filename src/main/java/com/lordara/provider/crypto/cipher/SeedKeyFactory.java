package com.lordara.provider.crypto.cipher;

/**
 * Makes SEED keys from their raw bytes.
 */
public class SeedKeyFactory extends BlockKeyFactory {

	public SeedKeyFactory() {
		super("SEED");
	}

	protected com.lordara.cryptox.SecretKey makeKey(byte[] key) {
		return new SeedKey(key);
	}
}
