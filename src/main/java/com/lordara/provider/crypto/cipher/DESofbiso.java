package com.lordara.provider.crypto.cipher;

/**
 * DES in OFB mode.
 */
public class DESofbiso extends OFBISOWrapper {

	public DESofbiso() {
		super(BlockCipherEngine.wrap(new DES(), "DES"));
	}
}
