package com.lordara.provider.crypto.cipher;

/**
 * LEA in CTR mode.
 */
public class Leactriso extends CTRISOWrapper {

	public Leactriso() {
		super(BlockCipherEngine.wrap(new Lea(), "LEA"));
	}
}
