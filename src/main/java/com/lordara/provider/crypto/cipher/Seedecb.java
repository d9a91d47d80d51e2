package com.lordara.provider.crypto.cipher;

/**
 * SEED in ECB mode, with PKCS#5 padding unless NoPadding is set.
 */
public class Seedecb extends Seed {

	public Seedecb() {
		padding = true;
	}
}
