package com.lordara.provider.crypto.cipher;

/**
 * AES in CFB mode.
 */
public class Rijndaelcfbiso extends CFBISOWrapper {

	public Rijndaelcfbiso() {
		super(BlockCipherEngine.wrap(new Rijndael(), "AES"));
	}
}
