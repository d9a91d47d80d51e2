package com.lordara.provider.crypto.cipher;

/**
 * ARIA in OFB mode.
 */
public class Ariaofbiso extends OFBISOWrapper {

	public Ariaofbiso() {
		super(BlockCipherEngine.wrap(new Aria(), "ARIA"));
	}
}
