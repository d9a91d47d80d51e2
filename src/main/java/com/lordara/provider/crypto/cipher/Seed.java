package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.SEEDEngine;

/**
 * SEED block cipher, ECB without padding.
 */
public class Seed extends BlockCipherEngine {

	public Seed() {
		super(new SEEDEngine());
	}
}
