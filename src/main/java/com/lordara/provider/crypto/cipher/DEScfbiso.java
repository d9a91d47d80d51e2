package com.lordara.provider.crypto.cipher;

/**
 * DES in CFB mode.
 */
public class DEScfbiso extends CFBISOWrapper {

	public DEScfbiso() {
		super(BlockCipherEngine.wrap(new DES(), "DES"));
	}
}
