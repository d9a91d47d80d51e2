package com.lordara.provider.crypto.ecdsa;

/**
 * ECDSA signature with SHA384.
 */
public class SHA384withECDSA extends ECDSA {

	public SHA384withECDSA() {
		super("SHA384");
	}
}
