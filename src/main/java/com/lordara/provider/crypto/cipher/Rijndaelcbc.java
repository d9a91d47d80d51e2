package com.lordara.provider.crypto.cipher;

/**
 * AES in CBC mode, with PKCS#5 padding unless NoPadding is set.
 */
public class Rijndaelcbc extends CBCWrapper {

	public Rijndaelcbc() {
		super(BlockCipherEngine.wrap(new Rijndael(), "AES"));
		paddingMode = 1;
	}
}
