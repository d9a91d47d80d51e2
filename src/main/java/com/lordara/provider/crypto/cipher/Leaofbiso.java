package com.lordara.provider.crypto.cipher;

/**
 * LEA in OFB mode.
 */
public class Leaofbiso extends OFBISOWrapper {

	public Leaofbiso() {
		super(BlockCipherEngine.wrap(new Lea(), "LEA"));
	}
}
