package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.ARIAEngine;

/**
 * ARIA block cipher, ECB without padding.
 */
public class Aria extends BlockCipherEngine {

	public Aria() {
		super(new ARIAEngine());
	}
}
