package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.SecretKeySpec;

/**
 * Makes RC5 keys from their raw bytes.
 */
public class RC5KeyFactory extends BlockKeyFactory {

	public RC5KeyFactory() {
		super("RC5");
	}

	protected com.lordara.cryptox.SecretKey makeKey(byte[] key) {
		return new SecretKeySpec(key, "RC5");
	}
}
