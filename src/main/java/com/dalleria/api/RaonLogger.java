/*
 * Supplies static logging entry points whose bodies are all empty, so every trace, debug and
 * hex-dump call elsewhere does nothing, plus two character helpers.
 */
package com.dalleria.api;

public class RaonLogger {

	public static void d(String className, String msg) {
	}

	public static void e(String className, String msg) {
	}

	public static void error(String msg) {
	}

	public static void trace(String msg) {
	}

	public static boolean isISOControl(char c) {
		if (c > '\u009F')
			return false;

		if (c < '\u0020' || c >= '\u007F')
			return true;

		return false;

	}

	/**
	 * Returns '\0' for a digit outside 0..radix-1 or a radix outside Character's range; otherwise
	 * 0-9 map to '0'-'9' and larger digits to lowercase letters, e.g. forDigit(11, 16) gives 'b'.
	 */
	public static char forDigit(int digit, int radix) {
		if ((digit >= radix) || (digit < 0)) {
			return '\0';
		}
		if ((radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX)) {
			return '\0';
		}
		if (digit < 10) {
			return (char) ('0' + digit);
		}
		return (char) ('a' - 10 + digit);
	}

	public static void printHex(byte[] buf) {
	}

	public static void v(String className, String message) {
	}

	public static void printHex(String className, byte[] buf) {
	}

	public static void printHex(String className, byte[] buf, int offset,
			int length) {
	}
}
