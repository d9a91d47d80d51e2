package com.lordara.provider.crypto.random;

/**
 * Hash_DRBG with SHA1.
 */
public class HASHDRBGSHA1 extends HashDRBG {

	public HASHDRBGSHA1() {
		super("SHA1");
	}
}
