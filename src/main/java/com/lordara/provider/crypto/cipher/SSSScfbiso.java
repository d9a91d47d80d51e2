package com.lordara.provider.crypto.cipher;

/**
 * SSSS in CFB mode.
 */
public class SSSScfbiso extends CFBISOWrapper {

	public SSSScfbiso() {
		super(BlockCipherEngine.wrap(new SSSS(), "SSSS"));
	}
}
