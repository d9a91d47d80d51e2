package com.lordara.provider.crypto.cipher;

/**
 * DESede in CFB mode.
 */
public class DESedecfbiso extends CFBISOWrapper {

	public DESedecfbiso() {
		super(BlockCipherEngine.wrap(new DESede(), "DESede"));
	}
}
