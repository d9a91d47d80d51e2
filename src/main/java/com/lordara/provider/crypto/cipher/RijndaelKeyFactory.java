package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.SecretKeySpec;

/**
 * Makes AES keys from their raw bytes.
 */
public class RijndaelKeyFactory extends BlockKeyFactory {

	public RijndaelKeyFactory() {
		super("AES");
	}

	protected com.lordara.cryptox.SecretKey makeKey(byte[] key) {
		return new SecretKeySpec(key, "AES");
	}
}
