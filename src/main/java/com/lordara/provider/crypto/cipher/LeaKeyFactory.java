package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.SecretKeySpec;

/**
 * Makes LEA keys from their raw bytes.
 */
public class LeaKeyFactory extends BlockKeyFactory {

	public LeaKeyFactory() {
		super("LEA");
	}

	protected com.lordara.cryptox.SecretKey makeKey(byte[] key) {
		return new SecretKeySpec(key, "LEA");
	}
}
