package com.priretec.common;

/**
 * 16진 문자열 변환.
 */
public class KSHex {
	private static final char[] LOWER = "0123456789abcdef".toCharArray();
	private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

	private static String encode(byte[] data, char[] digits, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(digits[(data[i] >> 4) & 15]).append(digits[data[i] & 15]);
		}
		return sb.toString();
	}

	public static String encodeLower(byte[] data) {
		return encode(data, LOWER, "");
	}

	public static String encodeUpper(byte[] data) {
		return encode(data, UPPER, "");
	}

	/** "ab cd ef" 형식. */
	public static String encodeLowerSpace(byte[] data) {
		return encode(data, LOWER, " ");
	}

	/** 공백은 건너뛴다. 16진이 아닌 문자나 홀수 길이는 IllegalArgumentException. */
	public static byte[] decode(String hex) {
		String s = hex.replace(" ", "");
		if (s.length() % 2 != 0)
			throw new IllegalArgumentException("odd hex length");
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("not hex: " + s.substring(2 * i, 2 * i + 2));
			out[i] = (byte) (hi << 4 | lo);
		}
		return out;
	}
}
