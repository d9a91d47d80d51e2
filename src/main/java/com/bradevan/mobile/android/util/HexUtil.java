package com.bradevan.mobile.android.util;

/**
 * Hex text to and from bytes.
 */
public final class HexUtil {

	/**
	 * Two lower-case digits, e.g. 10 gives "0a" and -1 gives "ff".
	 */
	public static String toHex(byte b) {
		String hex = Integer.toHexString(b & 0xFF);
		return (hex.length() < 2) ? "0" + hex : hex;
	}

	/**
	 * An odd-length text ignores its last digit.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
