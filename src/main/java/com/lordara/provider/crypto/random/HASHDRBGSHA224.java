package com.lordara.provider.crypto.random;

/**
 * Hash_DRBG with SHA224.
 */
public class HASHDRBGSHA224 extends HashDRBG {

	public HASHDRBGSHA224() {
		super("SHA224");
	}
}
