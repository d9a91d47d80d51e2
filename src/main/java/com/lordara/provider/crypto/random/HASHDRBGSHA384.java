package com.lordara.provider.crypto.random;

/**
 * Hash_DRBG with SHA384.
 */
public class HASHDRBGSHA384 extends HashDRBG {

	public HASHDRBGSHA384() {
		super("SHA384");
	}
}
