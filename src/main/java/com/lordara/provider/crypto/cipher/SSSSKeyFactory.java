package com.lordara.provider.crypto.cipher;

/**
 * Makes SSSS keys from their raw bytes.
 */
public class SSSSKeyFactory extends BlockKeyFactory {

	public SSSSKeyFactory() {
		super("SSSS");
	}

	protected com.lordara.cryptox.SecretKey makeKey(byte[] key) {
		return new SeedKey(key);
	}
}
