package com.lordara.provider.crypto.ecdsa;

import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;

import java.math.BigInteger;

/**
 * An affine point of a curve y^2 = x^3 + ax + b over a prime field; INFINITY is the neutral
 * point. The field prime and a are given to each operation.
 */
public class ECPoint {
	public static final ECPoint INFINITY = new ECPoint((BigInteger) null, (BigInteger) null);
	private static final BigInteger TWO = BigInteger.valueOf(2);
	private static final BigInteger THREE = BigInteger.valueOf(3);

	private final BigInteger x;
	private final BigInteger y;

	public ECPoint(BigInteger x, BigInteger y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Decodes an uncompressed (04 || X || Y) or compressed (02/03 || X) point.
	 */
	public ECPoint(byte[] encoded, ECDSA_Fp_ParameterSpec spec) {
		int len = (spec.getPrime().bitLength() + 7) / 8;
		BigInteger px = new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1, 1 + len));
		if (encoded[0] == 0x04) {
			this.x = px;
			this.y = new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1 + len, 1 + 2 * len));
		} else if (encoded[0] == 0x02 || encoded[0] == 0x03) {
			BigInteger p = spec.getPrime();
			BigInteger rhs = px.pow(3).add(spec.getA().multiply(px)).add(spec.getB()).mod(p);
			BigInteger py = rhs.modPow(p.add(BigInteger.ONE).shiftRight(2), p);
			if (py.testBit(0) != (encoded[0] == 0x03))
				py = p.subtract(py);
			this.x = px;
			this.y = py;
		} else
			throw new IllegalArgumentException("Unknown point encoding " + encoded[0]);
	}

	public BigInteger getX() {
		return x;
	}

	public BigInteger getY() {
		return y;
	}

	public ECPoint add(ECPoint other, BigInteger p, BigInteger a) {
		if (this.x == null)
			return other;
		if (other.x == null)
			return this;
		BigInteger lambda;
		if (x.equals(other.x)) {
			if (y.add(other.y).mod(p).signum() == 0)
				return INFINITY;
			lambda = x.pow(2).multiply(THREE).add(a).multiply(y.multiply(TWO).modInverse(p)).mod(p);
		} else
			lambda = other.y.subtract(y).multiply(other.x.subtract(x).modInverse(p)).mod(p);
		BigInteger rx = lambda.pow(2).subtract(x).subtract(other.x).mod(p);
		BigInteger ry = lambda.multiply(x.subtract(rx)).subtract(y).mod(p);
		return new ECPoint(rx, ry);
	}

	public ECPoint scalarMultiply(BigInteger k, BigInteger p, BigInteger a) {
		ECPoint result = INFINITY;
		for (int i = k.bitLength() - 1; i >= 0; i--) {
			result = result.add(result, p, a);
			if (k.testBit(i))
				result = result.add(this, p, a);
		}
		return result;
	}

	/**
	 * The uncompressed encoding 04 || X || Y, each coordinate as long as the prime.
	 */
	public byte[] toByteArray(BigInteger p) {
		int len = (p.bitLength() + 7) / 8;
		byte[] out = new byte[1 + 2 * len];
		out[0] = 0x04;
		copy(x, out, 1, len);
		copy(y, out, 1 + len, len);
		return out;
	}

	static void copy(BigInteger v, byte[] out, int offset, int len) {
		byte[] b = v.toByteArray();
		int n = Math.min(b.length, len);
		System.arraycopy(b, b.length - n, out, offset + len - n, n);
	}

	public boolean equals(Object o) {
		if (!(o instanceof ECPoint))
			return false;
		ECPoint e = (ECPoint) o;
		return x == null ? e.x == null : (x.equals(e.x) && y.equals(e.y));
	}

	public int hashCode() {
		return x == null ? 0 : x.hashCode() ^ y.hashCode();
	}
}
