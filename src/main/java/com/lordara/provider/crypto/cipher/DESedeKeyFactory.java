package com.lordara.provider.crypto.cipher;

import java.util.Arrays;

/**
 * Makes DESede keys from their raw bytes.
 */
public class DESedeKeyFactory extends BlockKeyFactory {

	public DESedeKeyFactory() {
		super("DESede");
	}

	protected com.lordara.cryptox.SecretKey makeKey(byte[] key) {
		return new DESedeKey(key, Arrays.copyOfRange(key, 8, 16), Arrays.copyOfRange(key, 16, 24));
	}
}
