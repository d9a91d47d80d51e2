package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Zeroizable;

import java.util.Arrays;

/**
 * A triple DES key of three DES keys; the encoding is k1 || k2 || k3.
 */
public class DESedeKey implements Zeroizable, com.lordara.cryptox.SecretKey {
	private byte[] keyBytes = new byte[24];

	public DESedeKey(byte[] k1, byte[] k2, byte[] k3) {
		System.arraycopy(k1, 0, keyBytes, 0, 8);
		System.arraycopy(k2, 0, keyBytes, 8, 8);
		System.arraycopy(k3, 0, keyBytes, 16, 8);
	}

	public String getAlgorithm() {
		return "DESede";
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
