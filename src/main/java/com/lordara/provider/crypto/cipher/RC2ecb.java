package com.lordara.provider.crypto.cipher;

/**
 * RC2 in ECB mode, with PKCS#5 padding unless NoPadding is set.
 */
public class RC2ecb extends RC2 {

	public RC2ecb() {
		padding = true;
	}
}
