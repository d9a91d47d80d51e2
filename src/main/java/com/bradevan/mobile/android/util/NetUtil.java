package com.bradevan.mobile.android.util;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Address and string helpers for the packet. IPv4 addresses are big-endian ints: "10.0.0.1" is
 * 0x0A000001.
 */
public final class NetUtil {

	public static byte[] toBytes(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Cuts value to at most maxBytes bytes without splitting a character.
	 */
	public static String truncate(String value, int maxBytes) {
		StringBuilder sb = new StringBuilder();
		int size = 0;
		for (int i = 0; i < value.length(); i++) {
			size += String.valueOf(value.charAt(i)).getBytes().length;
			if (size > maxBytes) break;
			sb.append(value.charAt(i));
		}
		return sb.toString();
	}

	public static String truncateName(String name) {
		return truncate(name, 16);
	}

	/**
	 * Returns 0 for text that is not a dotted IPv4 address.
	 */
	public static int ipToInt(String ip) {
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) return 0;
		int value = 0;
		try {
			for (String part : parts) {
				value = (value << 8) | (Integer.parseInt(part) & 0xFF);
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return value;
	}

	public static String intToIp(int ip) {
		return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
	}

	/**
	 * Resolves a host name or address; "" or an unknown host gives 0.
	 */
	public static int hostToInt(String host) {
		if (host == null || host.length() == 0) return 0;
		try {
			return ipToInt(InetAddress.getByName(host).getHostAddress());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Turns the little-endian ints of DhcpInfo into big-endian ones.
	 */
	public static int byteOrderSwap(int value) {
		return Integer.reverseBytes(value);
	}
}
