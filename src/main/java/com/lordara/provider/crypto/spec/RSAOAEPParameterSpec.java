package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * RSA-OAEP parameters: the hash algorithm and the seed (null for a random one).
 */
public class RSAOAEPParameterSpec implements AlgorithmParameterSpec {
	private String algorithm;
	private byte[] seed;

	public RSAOAEPParameterSpec(String algorithm, byte[] seed) {
		this.algorithm = algorithm;
		this.seed = seed;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public byte[] getSeed() {
		return seed;
	}
}
