package com.lordara.provider.crypto.cipher;

/**
 * SSSS in OFB mode.
 */
public class SSSSofbiso extends OFBISOWrapper {

	public SSSSofbiso() {
		super(BlockCipherEngine.wrap(new SSSS(), "SSSS"));
	}
}
