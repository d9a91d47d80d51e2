package com.selvetra.ks;

public class KSHex {

	public static byte[] decode(String hex) throws KSException {
		if (hex.length() % 2 != 0) {
			throw new KSException("odd hex length");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new KSException("invalid hex");
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
