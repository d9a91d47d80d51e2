package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The hash algorithm whose value is signed as is by NonHashedRSASignature.
 */
public class NonHashedSignatureSpec implements AlgorithmParameterSpec {
	private String hashAlgorithm;

	public NonHashedSignatureSpec(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}
}
