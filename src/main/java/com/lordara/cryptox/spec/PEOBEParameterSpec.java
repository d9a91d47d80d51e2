package com.lordara.cryptox.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * PBE parameters bound to an object name and the IDs of the key factors.
 */
public class PEOBEParameterSpec implements AlgorithmParameterSpec {
	private byte[] salt;
	private int iterationCount;
	private String objectName;
	private String[] keyFactorIDs;

	public PEOBEParameterSpec(byte[] salt, int iterationCount, String objectName, String[] keyFactorIDs) {
		this.salt = salt == null ? null : (byte[]) salt.clone();
		this.iterationCount = iterationCount;
		this.objectName = objectName;
		this.keyFactorIDs = keyFactorIDs;
	}

	public byte[] getSalt() {
		return salt == null ? null : (byte[]) salt.clone();
	}

	public int getIterationCount() {
		return iterationCount;
	}

	public String getObjectName() {
		return objectName;
	}

	public String[] getKeyFactorIDs() {
		return keyFactorIDs;
	}
}
