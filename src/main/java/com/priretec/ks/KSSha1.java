package com.priretec.ks;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KSSha1 {
	private final MessageDigest md;

	public KSSha1() {
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] data, int offset, int length) {
		md.update(data, offset, length);
	}

	/** 해시 20바이트를 out[offset]부터 쓰고 다시 처음 상태가 된다. */
	public void doFinal(byte[] out, int offset) {
		System.arraycopy(md.digest(), 0, out, offset, 20);
	}

	public byte[] digest(byte[] data) {
		return md.digest(data);
	}
}
