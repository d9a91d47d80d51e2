package kr.co.cymetor.utils;

/**
 * Hex text to bytes and back (upper case, no separators).
 */
public class BinaryUtil {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String toHexString(byte b) {
		return new String(new char[] { HEX[(b >> 4) & 0x0F], HEX[b & 0x0F] });
	}

	public static String toHexString(byte[] data) {
		return data == null ? null : toHexString(data, 0, data.length);
	}

	public static String toHexString(byte[] data, int offset, int length) {
		if (data == null)
			return null;
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++)
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		return sb.toString();
	}

	/** Spaces are ignored; an odd count of digits or a non-hex character throws. */
	public static byte[] parseHexString(String hex) {
		String s = hex.replace(" ", "");
		if (s.length() % 2 != 0)
			throw new IllegalArgumentException("odd hex length: " + s.length());
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(i * 2), 16), lo = Character.digit(s.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("not hex: " + s);
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
