package com.lordara.provider.crypto.cipher;

/**
 * LEA in CFB mode.
 */
public class Leacfbiso extends CFBISOWrapper {

	public Leacfbiso() {
		super(BlockCipherEngine.wrap(new Lea(), "LEA"));
	}
}
