package com.lordara.provider.crypto.cipher;

/**
 * Makes ARIA keys from their raw bytes.
 */
public class AriaKeyFactory extends BlockKeyFactory {

	public AriaKeyFactory() {
		super("ARIA");
	}

	protected com.lordara.cryptox.SecretKey makeKey(byte[] key) {
		return new AriaKey(key);
	}
}
