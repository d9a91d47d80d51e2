package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.LEAEngine;

/**
 * LEA block cipher, ECB without padding.
 */
public class Lea extends BlockCipherEngine {

	public Lea() {
		super(new LEAEngine());
	}
}
