package com.lordara.provider.crypto.random;

import com.lordara.cryptox.SecureRandomSpi;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * The general-purpose random number generator of FIPS 186-2 Appendix 3.1 with b = 160:
 * x = G(t, XKEY + XSEED mod 2^b), XKEY = 1 + XKEY + x mod 2^b, where G is the SHA-1 compression
 * function over the zero-padded 512-bit block (Appendix 3.3). XKEY is seeded from a Hash_DRBG.
 */
public class FIPS186_2Appendix3 extends SecureRandomSpi {
	private static final BigInteger MOD = BigInteger.ONE.shiftLeft(160);
	private static final int[] T = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0 };

	private BigInteger xkey;
	private BigInteger xseed = BigInteger.ZERO;

	public FIPS186_2Appendix3() {
		byte[] seed = new byte[20];
		try {
			new HashDRBG("SHA256").nextBytes(seed);
		} catch (Exception e) {
			new SecureRandom().nextBytes(seed);
		}
		xkey = new BigInteger(1, seed);
	}

	protected synchronized void fillRandomBytes(byte[] bytes) {
		for (int pos = 0; pos < bytes.length; pos += 20) {
			byte[] x = g(xkey.add(xseed).mod(MOD));
			xkey = xkey.add(BigInteger.ONE).add(new BigInteger(1, x)).mod(MOD);
			System.arraycopy(x, 0, bytes, pos, Math.min(20, bytes.length - pos));
		}
	}

	protected byte[] generateSeed(int numBytes) {
		byte[] seed = new byte[numBytes];
		fillRandomBytes(seed);
		return seed;
	}

	/**
	 * The given bytes become the optional user input XSEED (mod 2^160).
	 */
	protected synchronized void setSeed(byte[] seed) {
		xseed = new BigInteger(1, seed).mod(MOD);
	}

	/** G(t, c): one SHA-1 compression of c (160 bits, then zeros) with the initial state t. */
	private static byte[] g(BigInteger c) {
		int[] w = new int[80];
		byte[] cb = c.toByteArray();
		byte[] block = new byte[64];
		int n = Math.min(cb.length, 20);
		System.arraycopy(cb, cb.length - n, block, 20 - n, n);
		for (int i = 0; i < 16; i++)
			w[i] = (block[4 * i] & 0xff) << 24 | (block[4 * i + 1] & 0xff) << 16 | (block[4 * i + 2] & 0xff) << 8
					| (block[4 * i + 3] & 0xff);
		for (int i = 16; i < 80; i++)
			w[i] = Integer.rotateLeft(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
		int a = T[0], b = T[1], cc = T[2], d = T[3], e = T[4];
		for (int i = 0; i < 80; i++) {
			int f, k;
			if (i < 20) {
				f = (b & cc) | (~b & d);
				k = 0x5a827999;
			} else if (i < 40) {
				f = b ^ cc ^ d;
				k = 0x6ed9eba1;
			} else if (i < 60) {
				f = (b & cc) | (b & d) | (cc & d);
				k = 0x8f1bbcdc;
			} else {
				f = b ^ cc ^ d;
				k = 0xca62c1d6;
			}
			int t = Integer.rotateLeft(a, 5) + f + e + k + w[i];
			e = d;
			d = cc;
			cc = Integer.rotateLeft(b, 30);
			b = a;
			a = t;
		}
		int[] h = { T[0] + a, T[1] + b, T[2] + cc, T[3] + d, T[4] + e };
		byte[] out = new byte[20];
		for (int i = 0; i < 20; i++)
			out[i] = (byte) (h[i / 4] >>> (24 - 8 * (i % 4)));
		return out;
	}
}
