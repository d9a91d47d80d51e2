package com.lordara.provider.crypto.cipher;

/**
 * DESede in OFB mode.
 */
public class DESedeofbiso extends OFBISOWrapper {

	public DESedeofbiso() {
		super(BlockCipherEngine.wrap(new DESede(), "DESede"));
	}
}
