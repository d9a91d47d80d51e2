package com.lordara.provider.crypto.cipher;

/**
 * Makes DES keys from their raw bytes.
 */
public class DESKeyFactory extends BlockKeyFactory {

	public DESKeyFactory() {
		super("DES");
	}

	protected com.lordara.cryptox.SecretKey makeKey(byte[] key) {
		return new DESKey(key);
	}
}
