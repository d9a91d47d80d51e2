package com.lordara.provider.crypto.cipher;

/**
 * DESede in CTR mode.
 */
public class DESedectriso extends CTRISOWrapper {

	public DESedectriso() {
		super(BlockCipherEngine.wrap(new DESede(), "DESede"));
	}
}
