package com.lordara.provider.crypto.cipher;

/**
 * RC2 in CTR mode.
 */
public class RC2ctriso extends CTRISOWrapper {

	public RC2ctriso() {
		super(BlockCipherEngine.wrap(new RC2(), "RC2"));
	}
}
