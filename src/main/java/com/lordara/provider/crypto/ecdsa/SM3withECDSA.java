package com.lordara.provider.crypto.ecdsa;

/**
 * ECDSA signature with SM3.
 */
public class SM3withECDSA extends ECDSA {

	public SM3withECDSA() {
		super("SM3");
	}
}
