package com.lordara.provider.crypto.cipher;

/**
 * ARIA in CFB mode.
 */
public class Ariacfbiso extends CFBISOWrapper {

	public Ariacfbiso() {
		super(BlockCipherEngine.wrap(new Aria(), "ARIA"));
	}
}
