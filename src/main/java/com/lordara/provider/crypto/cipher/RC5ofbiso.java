package com.lordara.provider.crypto.cipher;

/**
 * RC5 in OFB mode.
 */
public class RC5ofbiso extends OFBISOWrapper {

	public RC5ofbiso() {
		super(BlockCipherEngine.wrap(new RC5(), "RC5"));
	}
}
