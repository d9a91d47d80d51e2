package com.lordara.provider.crypto.cipher;

/**
 * SSSS in ECB mode, with PKCS#5 padding unless NoPadding is set.
 */
public class SSSSecb extends SSSS {

	public SSSSecb() {
		padding = true;
	}
}
