package com.lordara.provider.crypto.cipher;

/**
 * Makes RC2 keys from their raw bytes.
 */
public class RC2KeyFactory extends BlockKeyFactory {

	public RC2KeyFactory() {
		super("RC2");
	}

	protected com.lordara.cryptox.SecretKey makeKey(byte[] key) {
		return new RC2Key(key);
	}
}
