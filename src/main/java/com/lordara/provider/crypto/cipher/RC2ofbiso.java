package com.lordara.provider.crypto.cipher;

/**
 * RC2 in OFB mode.
 */
public class RC2ofbiso extends OFBISOWrapper {

	public RC2ofbiso() {
		super(BlockCipherEngine.wrap(new RC2(), "RC2"));
	}
}
