package com.bradevan.mobile.android.util;

import android.content.Context;

import java.util.Arrays;

/**
 * String helpers for the device fields.
 */
public final class StringUtil {

	public static String truncate(String value, int maxBytes) {
		return NetUtil.truncate(value, maxBytes);
	}

	/**
	 * Cuts an SSID to 16 bytes.
	 */
	public static String shorten(String value) {
		return NetUtil.truncate(value, 16);
	}

	/**
	 * The app's versionName, or "" when it cannot be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return (version == null) ? "" : version;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Exactly 8 bytes: cut or zero-filled.
	 */
	public static byte[] toFixedBytes(String value) {
		return Arrays.copyOf(NetUtil.toBytes(value), 8);
	}

	/**
	 * Formats the little-endian int of WifiInfo/DhcpInfo, e.g. 0x0100A8C0 gives "192.168.0.1".
	 */
	public static String formatIp(int ip) {
		return NetUtil.intToIp(Integer.reverseBytes(ip));
	}

	public static int parseIp(String ip) {
		return NetUtil.ipToInt(ip);
	}

	/**
	 * Drops the quotes Android puts around an SSID.
	 */
	public static String normalize(String ssid) {
		if (ssid == null) return "";
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
