package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES block cipher, ECB without padding.
 */
public class DES extends BlockCipherEngine {

	public DES() {
		super(new DESEngine());
	}
}
