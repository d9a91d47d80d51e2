package com.lordara.provider.crypto.dsa;

/**
 * DSA signature with MD5.
 */
public class MD5withDSA extends DSA {

	public MD5withDSA() {
		super("MD5");
	}
}
