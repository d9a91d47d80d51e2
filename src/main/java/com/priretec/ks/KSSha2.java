package com.priretec.ks;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256. */
public class KSSha2 {
	private final MessageDigest md;

	public KSSha2() {
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] data, int offset, int length) {
		md.update(data, offset, length);
	}

	/** 해시 32바이트를 out[offset]부터 쓴다. */
	public void doFinal(byte[] out, int offset) {
		System.arraycopy(md.digest(), 0, out, offset, 32);
	}
}
