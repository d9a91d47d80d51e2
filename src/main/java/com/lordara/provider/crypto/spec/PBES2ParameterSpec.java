package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

/**
 * PBES2 parameters: the PBKDF2 salt and count, the encryption scheme with its parameters, the
 * derived key length in bytes and the PRF name.
 */
public class PBES2ParameterSpec implements AlgorithmParameterSpec {
	private PBEParameterSpec pbeParameterSpec;
	private String algorithm;
	private int dkLen;
	private AlgorithmParameters cipherParameters;
	private String prfAlgorithm;

	public PBES2ParameterSpec(PBEParameterSpec pbeParameterSpec, String algorithm, int dkLen,
			AlgorithmParameters cipherParameters, String prfAlgorithm) {
		this.pbeParameterSpec = pbeParameterSpec;
		this.algorithm = algorithm;
		this.dkLen = dkLen;
		this.cipherParameters = cipherParameters;
		this.prfAlgorithm = prfAlgorithm;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public PBEParameterSpec getPBEParameterSpec() {
		return pbeParameterSpec;
	}

	public AlgorithmParameters getCipherParameters() {
		return cipherParameters;
	}

	public int getDkLen() {
		return dkLen;
	}

	public String getPrfAlgoorithm() {
		return prfAlgorithm;
	}
}
