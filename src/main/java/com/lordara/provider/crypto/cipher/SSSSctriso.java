package com.lordara.provider.crypto.cipher;

/**
 * SSSS in CTR mode.
 */
public class SSSSctriso extends CTRISOWrapper {

	public SSSSctriso() {
		super(BlockCipherEngine.wrap(new SSSS(), "SSSS"));
	}
}
