package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * DESede block cipher, ECB without padding.
 */
public class DESede extends BlockCipherEngine {

	public DESede() {
		super(new DESedeEngine());
	}
}
