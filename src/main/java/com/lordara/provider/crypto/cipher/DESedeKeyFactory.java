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
		// a 16-byte key is two-key triple DES: k1, k2, k1
		int k3 = key.length == 16 ? 0 : 16;
		return new DESedeKey(key, Arrays.copyOfRange(key, 8, 16), Arrays.copyOfRange(key, k3, k3 + 8));
	}
}
