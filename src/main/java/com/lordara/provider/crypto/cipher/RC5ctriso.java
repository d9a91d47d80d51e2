package com.lordara.provider.crypto.cipher;

/**
 * RC5 in CTR mode.
 */
public class RC5ctriso extends CTRISOWrapper {

	public RC5ctriso() {
		super(BlockCipherEngine.wrap(new RC5(), "RC5"));
	}
}
