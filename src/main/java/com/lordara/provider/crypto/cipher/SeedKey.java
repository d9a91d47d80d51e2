package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Zeroizable;

import java.util.Arrays;

public class SeedKey implements Zeroizable, com.lordara.cryptox.SecretKey {
	private byte[] keyBytes;

	public SeedKey(byte[] key) {
		keyBytes = (byte[]) key.clone();
	}

	public String getAlgorithm() {
		return "SEED";
	}

	public String getFormat() {
		return "RAW";
	}

	public byte[] getEncoded() {
		return (byte[]) keyBytes.clone();
	}

	public void zeroize() {
		Arrays.fill(keyBytes, (byte) 0);
	}
}
