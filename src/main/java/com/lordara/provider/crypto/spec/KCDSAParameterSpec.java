package com.lordara.provider.crypto.spec;

import com.lordara.provider.crypto.interfaces.KCDSAParams;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * KCDSA domain parameters p, q, g, with the generation values j, seed, count and the hash
 * name when known.
 */
public class KCDSAParameterSpec implements AlgorithmParameterSpec, KCDSAParams {
	private BigInteger p;
	private BigInteger q;
	private BigInteger g;
	private BigInteger j;
	private byte[] seed;
	private int count;
	private String hashName;

	public KCDSAParameterSpec(BigInteger p, BigInteger q, BigInteger g) {
		this(p, q, g, null, null, 0, null);
	}

	public KCDSAParameterSpec(BigInteger p, BigInteger q, BigInteger g, BigInteger j, byte[] seed, int count,
			String hashName) {
		this.p = p;
		this.q = q;
		this.g = g;
		this.j = j;
		this.seed = seed;
		this.count = count;
		this.hashName = hashName;
	}

	public BigInteger getP() {
		return p;
	}

	public BigInteger getQ() {
		return q;
	}

	public BigInteger getG() {
		return g;
	}

	public BigInteger getJ() {
		return j;
	}

	public byte[] getSeed() {
		return seed;
	}

	public int getCount() {
		return count;
	}

	public String getHashName() {
		return hashName;
	}
}
