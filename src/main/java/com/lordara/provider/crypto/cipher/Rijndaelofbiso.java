package com.lordara.provider.crypto.cipher;

/**
 * AES in OFB mode.
 */
public class Rijndaelofbiso extends OFBISOWrapper {

	public Rijndaelofbiso() {
		super(BlockCipherEngine.wrap(new Rijndael(), "AES"));
	}
}
