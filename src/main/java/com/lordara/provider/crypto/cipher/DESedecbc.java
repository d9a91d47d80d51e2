package com.lordara.provider.crypto.cipher;

/**
 * DESede in CBC mode, with PKCS#5 padding unless NoPadding is set.
 */
public class DESedecbc extends CBCWrapper {

	public DESedecbc() {
		super(BlockCipherEngine.wrap(new DESede(), "DESede"));
		paddingMode = 1;
	}
}
