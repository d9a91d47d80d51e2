package com.lordara.provider.crypto.cipher;

/**
 * RC5 in CFB mode.
 */
public class RC5cfbiso extends CFBISOWrapper {

	public RC5cfbiso() {
		super(BlockCipherEngine.wrap(new RC5(), "RC5"));
	}
}
