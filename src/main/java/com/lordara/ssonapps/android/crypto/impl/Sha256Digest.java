/*
 * Computes SHA-256 in plain Java. Bytes stream into a 64-byte buffer, and each full block is
 * expanded into a 64-word schedule and mixed into eight state words by compress. finishDigest
 * appends padding and the bit length, then writes the state out as 32 big-endian bytes. byteCount,
 * buffer, schedule and hashState are instance state shared by update, updateByte and finishDigest,
 * so an instance should hash one message at a time. finishDigest calls reset, so the instance can
 * hash again afterwards.
 */
package com.lordara.ssonapps.android.crypto.impl;

public class Sha256Digest {
	/**
	 * The 64 standard SHA-256 round constants, one of which is added in each round of compress.
	 */
	private static final int[] ROUND_CONSTANTS = { 1116352408, 1899447441,
			-1245643825, -373957723, 961987163, 1508970993, -1841331548,
			-1424204075, -670586216, 310598401, 607225278, 1426881987,
			1925078388, -2132889090, -1680079193, -1046744716, -459576895,
			-272742522, 264347078, 604807628, 770255983, 1249150122,
			1555081692, 1996064986, -1740746414, -1473132947, -1341970488,
			-1084653625, -958395405, -710438585, 113926993, 338241895,
			666307205, 773529912, 1294757372, 1396182291, 1695183700,
			1986661051, -2117940946, -1838011259, -1564481375, -1474664885,
			-1035236496, -949202525, -778901479, -694614492, -200395387,
			275423344, 430227734, 506948616, 659060556, 883997877, 958139571,
			1322822218, 1537002063, 1747873779, 1955562222, 2024104815,
			-2067236844, -1933114872, -1866530822, -1538233109, -1090935817,
			-965641998 };
	/**
	 * Total bytes fed since the last reset. Its low six bits give the write position in buffer.
	 */
	int byteCount;
	int[] schedule = new int[64];
	int[] hashState = new int[8];
	byte[] buffer = new byte[64];

	public Sha256Digest() {
		reset();
	}

	private static int bigSigma0(int x) {
		return (rotateRight(x, 2) ^ rotateRight(x, 13) ^ rotateRight(x, 22));
	}

	private static int bigSigma1(int x) {
		return (rotateRight(x, 6) ^ rotateRight(x, 11) ^ rotateRight(x, 25));
	}

	private static int choose(int x, int y, int z) {
		// & binds tighter than ^, so this is (x&y) ^ (~x&z): each bit comes from y where x is 1,
		// and from z otherwise.
		return (x & y ^ (x ^ 0xFFFFFFFF) & z);
	}

	/**
	 * Expands w[16..63] in place from w[0..15], which must already hold the block, then runs 64
	 * rounds and adds the result into H.
	 */
	public final void compress(int[] H, int[] w) {
		for (int i = 16; i < 64; i++) {
			int s0 = w[(i - 15)];

			int s1 = w[(i - 2)];
			w[i] = ((smallSigma1(s1) + w[(i - 7)] + smallSigma0(s0) + w[(i - 16)]));
		}

		int a = H[0];
		int b = H[1];
		int c = H[2];
		int d = H[3];
		int e = H[4];
		int f = H[5];
		int g = H[6];
		int h = H[7];

		for (int ti = 0; ti < 64; ti++) {
			int Wti = w[ti];
			int KTi = ROUND_CONSTANTS[ti];

			int T1 = h + bigSigma1(e) + choose(e, f, g) + KTi + Wti;
			int T2 = bigSigma0(a) + majority(a, b, c);

			h = g;
			g = f;
			f = e;
			e = d + T1;
			d = c;
			c = b;
			b = a;
			a = T1 + T2;
		}

		H[0] += a;
		H[1] += b;
		H[2] += c;
		H[3] += d;
		H[4] += e;
		H[5] += f;
		H[6] += g;
		H[7] += h;
	}

	protected byte[] finishDigest() {
		// This is taken before padding, so the length covers only message bytes. For example,
		// "abc" gives a byteCount of 3 and a lengthValue of 24.
		long lengthValue = this.byteCount << 3;

		updateByte((byte) -128);

		// Zero bytes are added up to position 56, leaving 8 bytes for the length; "abc" gets 52
		// zeros after the 0x80 marker. If the padding crosses a block boundary, updateByte
		// compresses the full block on its own.
		while ((this.byteCount & 0x3F) != 56) {
			updateByte((byte) 0);
		}

		// Only words 0-13 come from buffer. Words 14 and 15 hold the length instead of whatever
		// bytes remain in buffer there.
		for (int i = 0; i < 14; i++) {
			this.schedule[i] = readWord(this.buffer, i * 4);
		}

		this.schedule[14] = (int) ((lengthValue >>> 32) & 4294967295L);
		this.schedule[15] = (int) (lengthValue & 4294967295L);

		compress(this.hashState, this.schedule);

		byte[] digest = new byte[32];

		writeWord(digest, 0, this.hashState[0]);
		writeWord(digest, 4, this.hashState[1]);
		writeWord(digest, 8, this.hashState[2]);
		writeWord(digest, 12, this.hashState[3]);
		writeWord(digest, 16, this.hashState[4]);
		writeWord(digest, 20, this.hashState[5]);
		writeWord(digest, 24, this.hashState[6]);
		writeWord(digest, 28, this.hashState[7]);

		reset();

		return digest;
	}

	/**
	 * Hashes username + "@" + secret as UTF-16 big-endian bytes. '\b' is char 8, so the shift
	 * takes the high byte first; "A" becomes 0x00, 0x41.
	 */
	public byte[] digestCredentials(String username, String secret) {
		String rdn = username + "@";

		byte[] rdnUtf16 = new byte[(rdn.length() + secret.length()) * 2];

		int next_idx = 0;
		for (int i = 0; i < rdn.length(); i++) {
			char targetChar = rdn.charAt(i);
			rdnUtf16[(next_idx++)] = (byte) (targetChar >> '\b');
			rdnUtf16[(next_idx++)] = (byte) targetChar;
		}
		for (int i = 0; i < secret.length(); i++) {
			char targetChar = secret.charAt(i);
			rdnUtf16[(next_idx++)] = (byte) (targetChar >> '\b');
			rdnUtf16[(next_idx++)] = (byte) targetChar;
		}

		update(rdnUtf16, 0, rdnUtf16.length);

		return finishDigest();
	}

	/**
	 * The result equals the hash of first followed by second.
	 */
	public byte[] digestPair(byte[] first, byte[] second) {
		byte[] joined = new byte[first.length + second.length];

		System.arraycopy(first, 0, joined, 0, first.length);
		System.arraycopy(second, 0, joined, first.length, second.length);

		update(joined, 0, joined.length);

		return finishDigest();
	}

	private static int smallSigma0(int x) {
		return (rotateRight(x, 7) ^ rotateRight(x, 18) ^ shiftRight(x, 3));
	}

	private static int smallSigma1(int x) {
		return (rotateRight(x, 17) ^ rotateRight(x, 19) ^ shiftRight(x, 10));
	}

	private static int shiftRight(int x, int shift) {
		return x >>> shift;
	}

	private static int rotateRight(int x, int shift) {
		return x << 32 - shift | x >>> shift;
	}

	private static int majority(int x, int y, int z) {
		return (x & y ^ x & z ^ y & z);
	}

	/**
	 * Loads the standard SHA-256 initial hash values and clears the byte count.
	 */
	protected void reset() {
		this.hashState[0] = 1779033703;
		this.hashState[1] = -1150833019;
		this.hashState[2] = 1013904242;
		this.hashState[3] = -1521486534;
		this.hashState[4] = 1359893119;
		this.hashState[5] = -1694144372;
		this.hashState[6] = 528734635;
		this.hashState[7] = 1541459225;
		this.byteCount = 0;
	}

	/**
	 * Reads four bytes as a big-endian int. The masks discard sign extension from negative bytes.
	 */
	private static final int readWord(byte[] in, int pos) {
		return ((in[(pos + 0)] << 24 & 0xFF000000)
				| (in[(pos + 1)] << 16 & 0xFF0000)
				| (in[(pos + 2)] << 8 & 0xFF00) | (in[(pos + 3)] << 0 & 0xFF));
	}

	private static final void writeWord(byte[] out, int pos, int val) {
		out[(pos + 0)] = ((byte) (val >>> 24 & 0xFF));
		out[(pos + 1)] = ((byte) (val >>> 16 & 0xFF));
		out[(pos + 2)] = ((byte) (val >>> 8 & 0xFF));
		out[(pos + 3)] = ((byte) (val >>> 0 & 0xFF));
	}

	/**
	 * Byte-feeds input up to the last slot of the current block, then feeds one more byte so that
	 * block is compressed and byteCount sits on a block boundary. It then compresses whole blocks
	 * straight from input and byte-feeds the rest.
	 */
	protected void update(byte[] input, int offset, int length) {
		int inputPos = offset;

		while ((this.byteCount & 0x3F) != 63) {
			if (length > 0) {
				updateByte(input[inputPos]);
				length--;
				inputPos++;
			} else
				break;
		}
		if (length == 0)
			return;

		updateByte(input[(inputPos++)]);
		// whole 64-byte blocks go straight into the schedule
		for (length--; length > 64; length -= 64) {
			for (int t = 0; t < 16; t++) {
				this.schedule[t] = readWord(input, inputPos);
				inputPos += 4;
			}
			this.byteCount += 64;
			compress(this.hashState, this.schedule);
		}
		// At most 64 bytes remain here, and a full 64 are still compressed by updateByte at their
		// last byte.
		for (int i = 0; i != length; i++) {
			updateByte(input[(inputPos + i)]);
		}
	}

	protected void updateByte(byte input) {
		this.buffer[(this.byteCount & 0x3F)] = input;

		// last byte of a block: load its words and compress
		if ((this.byteCount & 0x3F) == 63) {
			for (int j = 0; j < 16; j++)
				this.schedule[j] = readWord(this.buffer, j * 4);
			compress(this.hashState, this.schedule);
		}

		this.byteCount += 1;
	}

	/**
	 * Writes two lowercase hex digits per byte: 0x0A gives "0a" and 0xFF gives "ff". Null or empty
	 * input returns null.
	 */
	public static String toHex(byte[] data) {
		if ((data == null) || (data.length == 0)) {
			return null;
		}
		StringBuffer buf = new StringBuffer(2 * data.length);
		for (int i = 0; i < data.length; i++) {
			String temp = "0" + Integer.toHexString(data[i] & 0xFF);
			buf.append(temp.substring(temp.length() - 2));
		}
		return buf.toString();
	}

	/**
	 * Parses each pair of characters as one byte. An odd trailing character is ignored, and a
	 * non-hex pair throws NumberFormatException.
	 */
	public static byte[] fromHex(String input) {
		if ((input == null) || (input.length() == 0)) {
			return null;
		}
		byte[] data = new byte[input.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = ((byte) Integer.parseInt(input.substring(i * 2, i * 2
					+ 2), 16));
		}

		return data;
	}
}
