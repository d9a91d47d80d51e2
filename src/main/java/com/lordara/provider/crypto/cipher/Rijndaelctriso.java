package com.lordara.provider.crypto.cipher;

/**
 * AES in CTR mode.
 */
public class Rijndaelctriso extends CTRISOWrapper {

	public Rijndaelctriso() {
		super(BlockCipherEngine.wrap(new Rijndael(), "AES"));
	}
}
