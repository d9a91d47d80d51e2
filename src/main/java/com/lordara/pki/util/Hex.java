package com.lordara.pki.util;

/**
 * The hexadecimal helpers of com.lordara.cryptox.util.Hex, plus a dump of a single byte.
 */
public class Hex extends com.lordara.cryptox.util.Hex
{
	public static String dumpHex(byte b)
	{
		return dumpHex(new byte[] { b });
	}
}
