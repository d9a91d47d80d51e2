package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The length in bits of a block cipher MAC.
 */
public class MacParameterSpec implements AlgorithmParameterSpec {
	private int macLength;

	public MacParameterSpec(int macLength) {
		this.macLength = macLength;
	}

	public int getMacLength() {
		return macLength;
	}
}
