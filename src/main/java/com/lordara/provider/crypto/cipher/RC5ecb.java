package com.lordara.provider.crypto.cipher;

/**
 * RC5 in ECB mode, with PKCS#5 padding unless NoPadding is set.
 */
public class RC5ecb extends RC5 {

	public RC5ecb() {
		padding = true;
	}
}
