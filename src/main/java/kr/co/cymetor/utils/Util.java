package kr.co.cymetor.utils;

/**
 * Byte helpers for card records: hex text, BCD unpacking, C-string lengths and big-endian numbers.
 */
public class Util {

	public static String byteArrayToHexString(byte[] data) {
		return BinaryUtil.toHexString(data);
	}

	public static String getHexString(byte[] data) {
		return BinaryUtil.toHexString(data);
	}

	/** The byte as two upper-case hex digits, e.g. 0x0A gives "0A". */
	public static String getHexChar(byte b) {
		return BinaryUtil.toHexString(b);
	}

	public static void DumpPacket(String title, byte[] data, int length) {
		if (data != null)
			LOG.debug("%s [%s]", title, BinaryUtil.toHexString(data, 0, Math.min(length, data.length)));
	}

	/** Each source byte becomes its two nibbles as ASCII hex digits: 0x25 gives '2' '5', 0xD1 'd' '1'. */
	public static void UnPackData(byte[] dst, int dstOffset, byte[] src, int srcOffset, int srcCount) {
		for (int i = 0; i < srcCount; i++) {
			int b = src[srcOffset + i] & 0xFF;
			dst[dstOffset + i * 2] = (byte) Character.forDigit(b >> 4, 16);
			dst[dstOffset + i * 2 + 1] = (byte) Character.forDigit(b & 0x0F, 16);
		}
	}

	/** Length of data[offset..offset+length) once the trailing pad characters are cut. */
	public static int TrimRight(byte[] data, int offset, char pad, int length) {
		int n = length;
		while (n > 0 && data[offset + n - 1] == (byte) pad)
			n--;
		return n;
	}

	/** Bytes before the first NUL. */
	public static int STRLEN(byte[] data) {
		int n = 0;
		while (n < data.length && data[n] != 0)
			n++;
		return n;
	}

	/** Unsigned big-endian value of length bytes, e.g. 00 00 3A 98 gives 15000. */
	public static long BytesToIntByBidEndian(byte[] data, int offset, int length) {
		long v = 0;
		for (int i = 0; i < length; i++)
			v = (v << 8) | (data[offset + i] & 0xFF);
		return v;
	}

	public static int BytesToInt(byte[] data, int offset, int length) {
		return (int) BytesToIntByBidEndian(data, offset, length);
	}
}
