package com.lordara.provider.crypto.cipher.jni;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;
import com.lordara.provider.crypto.cipher.SeedKeyFactory;

/**
 * Key factory of the native SEED engine; its keys are SEED keys.
 */
public class NSeedKeyFactory extends SeedKeyFactory {

	/** Wraps an engine in a Cipher object for the mode wrappers. */
	static Cipher wrap(CipherSpi spi) {
		return new Cipher(spi, null, "NSEED") { };
	}
}
