package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * AES block cipher, ECB without padding.
 */
public class Rijndael extends BlockCipherEngine {

	public Rijndael() {
		super(AESEngine.newInstance());
	}
}
