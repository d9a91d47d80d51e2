package com.selvetra.ks;

import java.security.SecureRandom;

public class KSRandomBytes {

	public byte[] generate(int length) {
		byte[] bytes = new byte[length];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}
}
