package com.lordara.provider.crypto.cipher.jni;

/**
 * SEED of the native engine (NSeed) in ECB mode, with PKCS#5 padding unless NoPadding is set.
 */
public class NSeedecb extends NSeed {

	public NSeedecb() {
		padding = true;
	}
}
