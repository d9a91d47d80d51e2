package com.lordara.provider.crypto.cipher;

/**
 * DES in CTR mode.
 */
public class DESctriso extends CTRISOWrapper {

	public DESctriso() {
		super(BlockCipherEngine.wrap(new DES(), "DES"));
	}
}
