package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.SecretKeySpec;

/**
 * Makes RC4 keys from their raw bytes.
 */
public class RC4KeyFactory extends BlockKeyFactory {

	public RC4KeyFactory() {
		super("RC4");
	}

	protected com.lordara.cryptox.SecretKey makeKey(byte[] key) {
		return new SecretKeySpec(key, "RC4");
	}
}
