package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

/**
 * HAS-160 message digest (TTAS.KO-12.0011/R2): 160-bit output, 512-bit blocks read as
 * little-endian words, four rounds of 20 steps over 16 message words and 4 derived ones.
 */
public class HAS160 extends MessageDigest implements Cloneable {
	private static final int[] IV = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0 };
	private static final int[] K = { 0x00000000, 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc };
	/** Left rotation of A per step within a round. */
	private static final int[] S1 = { 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13 };
	/** Left rotation of B per round. */
	private static final int[] S2 = { 10, 17, 25, 30 };
	/** Message word used at each step, per round; 16 to 19 are the derived words. */
	private static final int[][] L = {
		{ 18, 0, 1, 2, 3, 19, 4, 5, 6, 7, 16, 8, 9, 10, 11, 17, 12, 13, 14, 15 },
		{ 18, 3, 6, 9, 12, 19, 15, 2, 5, 8, 16, 11, 14, 1, 4, 17, 7, 10, 13, 0 },
		{ 18, 12, 5, 14, 7, 19, 0, 9, 2, 11, 16, 4, 13, 6, 15, 17, 8, 1, 10, 3 },
		{ 18, 7, 2, 13, 8, 19, 3, 14, 9, 4, 16, 15, 10, 5, 0, 17, 11, 6, 1, 12 } };
	/** The four message words XORed into each derived word X16..X19, per round. */
	private static final int[][][] D = {
		{ { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11 }, { 12, 13, 14, 15 } },
		{ { 3, 6, 9, 12 }, { 15, 2, 5, 8 }, { 11, 14, 1, 4 }, { 7, 10, 13, 0 } },
		{ { 12, 5, 14, 7 }, { 0, 9, 2, 11 }, { 4, 13, 6, 15 }, { 8, 1, 10, 3 } },
		{ { 7, 2, 13, 8 }, { 3, 14, 9, 4 }, { 15, 10, 5, 0 }, { 11, 6, 1, 12 } } };

	private int[] state = new int[5];
	private byte[] buffer = new byte[64];
	private int bufferPos;
	private long byteCount;

	public HAS160() {
		super("HAS160");
		resetImpl();
	}

	/**
	 * One compression of the 16 words in block (further words are ignored) into state.
	 */
	public static void processBlock(int[] state, int[] block) {
		int[] x = new int[20];
		System.arraycopy(block, 0, x, 0, 16);
		int a = state[0], b = state[1], c = state[2], d = state[3], e = state[4];
		for (int r = 0; r < 4; r++) {
			for (int i = 0; i < 4; i++) {
				int[] w = D[r][i];
				x[16 + i] = x[w[0]] ^ x[w[1]] ^ x[w[2]] ^ x[w[3]];
			}
			for (int j = 0; j < 20; j++) {
				int f;
				if (r == 0)
					f = (b & c) | (~b & d);
				else if (r == 2)
					f = c ^ (b | ~d);
				else
					f = b ^ c ^ d;
				int t = Integer.rotateLeft(a, S1[j]) + f + e + x[L[r][j]] + K[r];
				e = d;
				d = c;
				c = Integer.rotateLeft(b, S2[r]);
				b = a;
				a = t;
			}
		}
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
	}

	private void compress() {
		int[] x = new int[16];
		for (int i = 0; i < 16; i++)
			x[i] = (buffer[4 * i] & 0xff) | (buffer[4 * i + 1] & 0xff) << 8
					| (buffer[4 * i + 2] & 0xff) << 16 | (buffer[4 * i + 3] & 0xff) << 24;
		processBlock(state, x);
		bufferPos = 0;
	}

	protected void updateByte(byte input) {
		buffer[bufferPos++] = input;
		byteCount++;
		if (bufferPos == 64)
			compress();
	}

	protected void updateBytes(byte[] input, int offset, int length) {
		for (int i = 0; i < length; i++)
			updateByte(input[offset + i]);
	}

	protected byte[] finishDigest() {
		long bits = byteCount << 3;
		updateByte((byte) 0x80);
		while (bufferPos != 56)
			updateByte((byte) 0);
		for (int i = 0; i < 8; i++)
			buffer[56 + i] = (byte) (bits >>> (8 * i));
		compress();
		byte[] out = new byte[20];
		for (int i = 0; i < 20; i++)
			out[i] = (byte) (state[i / 4] >>> (8 * (i % 4)));
		resetImpl();
		return out;
	}

	protected int digestLengthImpl() {
		return 20;
	}

	protected void resetImpl() {
		System.arraycopy(IV, 0, state, 0, 5);
		bufferPos = 0;
		byteCount = 0;
	}

	public Object clone() throws CloneNotSupportedException {
		HAS160 copy = (HAS160) super.clone();
		copy.state = (int[]) state.clone();
		copy.buffer = (byte[]) buffer.clone();
		return copy;
	}
}
