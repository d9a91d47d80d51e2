package com.lordara.provider.crypto.cipher;

/**
 * DES in ECB mode, with PKCS#5 padding unless NoPadding is set.
 */
public class DESecb extends DES {

	public DESecb() {
		padding = true;
	}
}
