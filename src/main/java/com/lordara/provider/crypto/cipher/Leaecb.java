package com.lordara.provider.crypto.cipher;

/**
 * LEA in ECB mode, with PKCS#5 padding unless NoPadding is set.
 */
public class Leaecb extends Lea {

	public Leaecb() {
		padding = true;
	}
}
