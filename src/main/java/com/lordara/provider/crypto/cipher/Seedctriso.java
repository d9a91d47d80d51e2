package com.lordara.provider.crypto.cipher;

/**
 * SEED in CTR mode.
 */
public class Seedctriso extends CTRISOWrapper {

	public Seedctriso() {
		super(BlockCipherEngine.wrap(new Seed(), "SEED"));
	}
}
