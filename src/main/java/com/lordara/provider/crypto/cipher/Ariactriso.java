package com.lordara.provider.crypto.cipher;

/**
 * ARIA in CTR mode.
 */
public class Ariactriso extends CTRISOWrapper {

	public Ariactriso() {
		super(BlockCipherEngine.wrap(new Aria(), "ARIA"));
	}
}
