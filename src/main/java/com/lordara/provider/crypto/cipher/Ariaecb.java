package com.lordara.provider.crypto.cipher;

/**
 * ARIA in ECB mode, with PKCS#5 padding unless NoPadding is set.
 */
public class Ariaecb extends Aria {

	public Ariaecb() {
		padding = true;
	}
}
