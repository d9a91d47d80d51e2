package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * PBMAC1 parameters (PKCS#5 v2.0): the MAC algorithm, the PBKDF2 salt and count, the derived key length and the MAC parameters.
 */
public class PBMAC1ParameterSpec implements AlgorithmParameterSpec {
	private String algorithm;
	private com.lordara.cryptox.spec.PBEParameterSpec pbeParameterSpec;
	private AlgorithmParameterSpec macParameterSpec;
	private int dkLen;

	public PBMAC1ParameterSpec(String algorithm, com.lordara.cryptox.spec.PBEParameterSpec pbeParameterSpec, AlgorithmParameterSpec macParameterSpec, int dkLen) {
		this.algorithm = algorithm;
		this.pbeParameterSpec = pbeParameterSpec;
		this.macParameterSpec = macParameterSpec;
		this.dkLen = dkLen;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public com.lordara.cryptox.spec.PBEParameterSpec getPBEParameterSpec() {
		return pbeParameterSpec;
	}

	public AlgorithmParameterSpec getMacParameterSpec() {
		return macParameterSpec;
	}

	public int getDkLen() {
		return dkLen;
	}
}
