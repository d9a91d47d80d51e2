package com.priretec.ks;

import java.security.SecureRandom;

public class KSRand {
	private static final SecureRandom random = new SecureRandom();

	public byte[] getRandByte(int length) {
		byte[] out = new byte[length];
		random.nextBytes(out);
		return out;
	}
}
