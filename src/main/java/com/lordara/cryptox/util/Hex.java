package com.lordara.cryptox.util;

/**
 * Hexadecimal dumps and parsing. Digits are written in upper case.
 */
public class Hex
{
	private static final String DIGITS = "0123456789ABCDEF";

	/**
	 * Parses hexadecimal digits into bytes. Spaces, line breaks, ':' and '-' between the digits
	 * are skipped.
	 * 
	 * @exception IllegalArgumentException on any other character or an odd number of digits
	 */
	public static byte[] parseHexaString(String s)
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(s.length() / 2);
		int high = -1;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (" \t\r\n:-".indexOf(c) >= 0)
				continue;
			int d = Character.digit(c, 16);
			if (d < 0)
				throw new IllegalArgumentException("Not a hexadecimal digit: " + c);
			if (high < 0) {
				high = d;
			} else {
				out.write(high << 4 | d);
				high = -1;
			}
		}
		if (high >= 0)
			throw new IllegalArgumentException("Odd number of hexadecimal digits");
		return out.toByteArray();
	}

	/**
	 * Appends length bytes from offset as hexadecimal pairs, separated by sep unless it is 0.
	 */
	public static void dumpHex(StringBuffer sb, byte[] b, int offset, int length, char sep)
	{
		for (int i = offset; i < offset + length; i++) {
			if (i > offset && sep != 0)
				sb.append(sep);
			sb.append(DIGITS.charAt((b[i] >>> 4) & 0xF)).append(DIGITS.charAt(b[i] & 0xF));
		}
	}

	public static String dumpHex(byte[] b)
	{
		return dumpHex(b, (char) 0);
	}

	public static String dumpHex(byte[] b, char sep)
	{
		if (b == null)
			return "null";
		StringBuffer sb = new StringBuffer(b.length * 3);
		dumpHex(sb, b, 0, b.length, sep);
		return sb.toString();
	}

	public static String prettyDump(byte[] b)
	{
		return prettyDump(b, 48, ' ');
	}

	public static String prettyDump(byte[] b, int width, char sep)
	{
		return prettyDump(b, width, sep, 0);
	}

	/**
	 * Dumps the bytes over lines of about width characters (three a byte), each line indented
	 * by indent spaces.
	 */
	public static String prettyDump(byte[] b, int width, char sep, int indent)
	{
		int perLine = Math.max(1, width / 3);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i += perLine) {
			if (i > 0)
				sb.append('\n');
			StringUtil.indent(sb, indent);
			dumpHex(sb, b, i, Math.min(perLine, b.length - i), sep);
		}
		return sb.toString();
	}

	/**
	 * Returns the eight bytes of l, most significant first.
	 */
	public static byte[] longToByteArray(long l)
	{
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--, l >>>= 8)
			b[i] = (byte) l;
		return b;
	}

	/**
	 * Strips leading zero bytes, such as the sign byte of BigInteger.toByteArray(); at least one
	 * byte stays.
	 */
	public static byte[] removeZero(byte[] b)
	{
		int i = 0;
		while (i < b.length - 1 && b[i] == 0)
			i++;
		byte[] r = new byte[b.length - i];
		System.arraycopy(b, i, r, 0, r.length);
		return r;
	}
}
