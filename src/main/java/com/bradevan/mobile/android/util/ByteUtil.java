package com.bradevan.mobile.android.util;

import java.util.Arrays;

/**
 * Byte helpers for the packet and the AES block size.
 */
public final class ByteUtil {

	/**
	 * Zero-pads the first len bytes of data to the next multiple of 16 (an empty input gives one
	 * block).
	 */
	public static byte[] pad(byte[] data, int len) {
		int size = (len == 0) ? 16 : ((len + 15) / 16) * 16;
		return Arrays.copyOf(Arrays.copyOf(data, len), size);
	}

	public static byte[] unhex(String hex) {
		return HexUtil.hexToBytes(hex);
	}

	/**
	 * Keeps the hex digits of an id such as "AA-BB-CC-DD-EE-FF", giving "AABBCCDDEEFF"; an odd
	 * count gets a leading "0".
	 */
	public static String encodeId(String id) {
		String hex = id.replaceAll("[^0-9A-Fa-f]", "");
		return (hex.length() % 2 == 0) ? hex : "0" + hex;
	}
}
