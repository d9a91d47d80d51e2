package com.lordara.provider.crypto.dsa;

/**
 * DSA signature with SHA1.
 */
public class SHA1withDSA extends DSA {

	public SHA1withDSA() {
		super("SHA1");
	}
}
