package com.lordara.cryptox.spec;

public class PBEParameterSpec extends javax.crypto.spec.PBEParameterSpec {

	/**
	 * A null salt is kept as an empty one (EnhancedPBEParameterSpec passes null).
	 */
	public PBEParameterSpec(byte[] salt, int iterationCount) {
		super(salt == null ? new byte[0] : salt, iterationCount);
	}
}
