package com.lordara.provider.crypto.cipher;

/**
 * SEED in OFB mode.
 */
public class Seedofbiso extends OFBISOWrapper {

	public Seedofbiso() {
		super(BlockCipherEngine.wrap(new Seed(), "SEED"));
	}
}
