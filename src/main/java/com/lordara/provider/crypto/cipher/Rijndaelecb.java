package com.lordara.provider.crypto.cipher;

/**
 * AES in ECB mode, with PKCS#5 padding unless NoPadding is set.
 */
public class Rijndaelecb extends Rijndael {

	public Rijndaelecb() {
		padding = true;
	}
}
