package com.lordara.provider.crypto.random;

/**
 * Hash_DRBG with SHA512.
 */
public class HASHDRBGSHA512 extends HashDRBG {

	public HASHDRBGSHA512() {
		super("SHA512");
	}
}
