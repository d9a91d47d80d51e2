package com.lordara.provider.pkix.mac;

import java.security.Key;

/**
 * The shared secret of a CMP password-based or DH-based MAC.
 */
public class CMPMacKey implements Key {
	private byte[] key;

	public CMPMacKey(byte[] key) {
		this.key = (byte[]) key.clone();
	}

	public String getAlgorithm() {
		return "CMPMAC";
	}

	public String getFormat() {
		return "RAW";
	}

	public byte[] getEncoded() {
		return (byte[]) key.clone();
	}
}
