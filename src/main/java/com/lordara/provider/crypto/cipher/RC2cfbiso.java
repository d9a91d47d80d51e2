package com.lordara.provider.crypto.cipher;

/**
 * RC2 in CFB mode.
 */
public class RC2cfbiso extends CFBISOWrapper {

	public RC2cfbiso() {
		super(BlockCipherEngine.wrap(new RC2(), "RC2"));
	}
}
