package com.lordara.provider.crypto.cipher;

/**
 * SEED in CFB mode.
 */
public class Seedcfbiso extends CFBISOWrapper {

	public Seedcfbiso() {
		super(BlockCipherEngine.wrap(new Seed(), "SEED"));
	}
}
