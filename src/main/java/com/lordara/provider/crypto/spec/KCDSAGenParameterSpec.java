package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Sizes (in bits) of the KCDSA primes p and q to generate, and the hash used.
 */
public class KCDSAGenParameterSpec implements AlgorithmParameterSpec {
	private int psize;
	private int qsize;
	private String hashAlg;

	public KCDSAGenParameterSpec(int psize, int qsize, String hashAlg) {
		this.psize = psize;
		this.qsize = qsize;
		this.hashAlg = hashAlg;
	}

	public int getPsize() {
		return psize;
	}

	public int getQsize() {
		return qsize;
	}

	public String getHashAlg() {
		return hashAlg;
	}
}
