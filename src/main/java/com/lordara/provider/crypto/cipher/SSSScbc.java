package com.lordara.provider.crypto.cipher;

/**
 * SSSS in CBC mode, with PKCS#5 padding unless NoPadding is set.
 */
public class SSSScbc extends CBCWrapper {

	public SSSScbc() {
		super(BlockCipherEngine.wrap(new SSSS(), "SSSS"));
		paddingMode = 1;
	}
}
