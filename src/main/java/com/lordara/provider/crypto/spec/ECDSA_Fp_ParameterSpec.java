/*
 * Adds a prime q, returned by getPrime, to the inherited curve parameters; all other arguments go
 * to ECDSAParameterSpec unchanged.
 */
package com.lordara.provider.crypto.spec;

import java.math.BigInteger;

public class ECDSA_Fp_ParameterSpec extends ECDSAParameterSpec {
	private BigInteger prime;

	public ECDSA_Fp_ParameterSpec(BigInteger q, int version, BigInteger a, BigInteger b, BigInteger seed,
	                              BigInteger gx, BigInteger gy, BigInteger order, BigInteger cof) {
		super(version, a, b, seed, gx, gy, order, cof);
		this.prime = q;
	}

	/**
	 * Short form: version 1 with null seed and cofactor, as in the parent's short constructor.
	 */
	public ECDSA_Fp_ParameterSpec(BigInteger q, BigInteger a, BigInteger b,
	                              BigInteger gx, BigInteger gy, BigInteger order) {
		this(q, 1, a, b, null, gx, gy, order, null);
	}

	/**
	 * @return Returns the prime.
	 */
	public BigInteger getPrime() {
		return prime;
	}
}
