package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Zeroizable;

import java.util.Arrays;

public class AriaKey implements Zeroizable, com.lordara.cryptox.SecretKey {
	private byte[] keyBytes;

	public AriaKey(byte[] key) {
		keyBytes = (byte[]) key.clone();
	}

	public String getAlgorithm() {
		return "ARIA";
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
