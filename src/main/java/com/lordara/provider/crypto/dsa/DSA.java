/*
 * Implements a DSA signature engine whose message digest is chosen at construction and obtained
 * from the Lordara provider. An init call stores the key value and the key's p, q and g and resets
 * the digest. Update calls feed the message into that digest. Sign or verify then reads the
 * finished digest as an integer and either builds an encoded (r, s) pair through DSASignedData or
 * checks a decoded one. Signing draws a fresh nonce below q from a random source that is picked
 * lazily and kept for later signatures.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

public class DSA extends Signature {
	private BigInteger p;
	private BigInteger q;
	private BigInteger g;
	/**
	 * Public value, set only by engineInitVerify and used only when verifying.
	 */
	private BigInteger y;
	/**
	 * Private value, set only by engineInitSign and read by both sign methods.
	 */
	private BigInteger x;
	private SecureRandom sr;
	private SecureRandom userSr;
	private MessageDigest digest;
	/**
	 * When non-null, these bytes are fed into the digest after every init reset; the constructor
	 * leaves it null, so nothing is fed.
	 */
	private byte[] prefix;

	public DSA(String digestAlgorithm) {
		// The algorithm name is the digest name followed by "withDSA", so "SHA1" gives
		// "SHA1withDSA".
		super(digestAlgorithm + "with" + "DSA");
		try {
			digest = MessageDigest.getInstance(digestAlgorithm, LordaraProvider.NAME);
		} catch (Exception e) {
			// Any lookup failure, whether of the algorithm or of the provider, becomes an
			// unchecked exception, so the constructor declares none.
			throw new RuntimeException(digestAlgorithm + " is not supported");
		}
		prefix = null;
	}

	private BigInteger digestToInteger() {
		// Signum 1 reads the hash bytes as unsigned, so a leading 0x80 byte still gives a positive
		// value; digest() also resets the digest for the next message.
		return new BigInteger(1, digest.digest());
	}

	// picks a random k with 0 < k < limit
	private BigInteger generateNonce(BigInteger limit) {
		// Each candidate has as many bytes as limit, read as unsigned. Zero, or any value not below
		// limit, is discarded and redrawn.
		byte[] bytes = new byte[(limit.bitLength() + 7) / 8];
		// Called only to make sure sr is set, because the loop below reads the field directly.
		getRandom();
		BigInteger k;
		while(true) {
			sr.nextBytes(bytes);

			// For a 160-bit q the array holds 20 bytes, so a draw is below q about half the time
			// or better.
			k = new BigInteger((int) 1, bytes);

			if(k.compareTo(limit) == -1) {
				if(k.compareTo(new BigInteger("0")) != 0) {
					break;
				}
			}
		}

		return k;
	}

	private BigInteger invert(BigInteger value, BigInteger modulus) {
		return value.modInverse(modulus);
	}

	private BigInteger multiplyMod(BigInteger left, BigInteger right, BigInteger modulus) {
		return left.multiply(right).mod(modulus);
	}

	private BigInteger computeR(BigInteger base, BigInteger exponent, BigInteger modulus, 
			BigInteger order) 
	{
		// r = (g^k mod p) mod q.
		return base.modPow(exponent, modulus).mod(order);
	}

	// s = k^-1 * (H(m) + x * r) mod q
	private BigInteger computeSignatureS(BigInteger k, BigInteger hash,
			BigInteger privateKey, BigInteger r, BigInteger order) {
		BigInteger sum = hash.add(privateKey.multiply(r));
		// Worked example with q=11, k=3, hash=5, x=2 and r=4: the sum is 13, the inverse of 3 mod
		// 11 is 4, and 4*13=52, which is 8 mod 11.
		return k.modInverse(order).multiply(sum).mod(order);
	}

	// v = (base1^exp1 * base2^exp2 mod modulus) mod order
	private BigInteger computeVerifier(BigInteger base1, BigInteger exp1, 
			BigInteger base2, 
			BigInteger exp2, BigInteger modulus, BigInteger order) 
	{
		return base1.modPow(exp1, modulus).multiply(base2.modPow(exp2, modulus)).mod(modulus).mod(order);
	}

	private void resetWithParams(DSAParams params) {
		// Both init paths pass through here, so bytes fed before init are discarded.
		digest.reset();
		loadParams(params);

		if(prefix != null) {
			digest.update(prefix);
		}
	}

	/**
	 * The source is picked once and kept: userSr if set by then, otherwise a new SecureRandom. An
	 * initSign with a random source clears it, so that source is picked next.
	 */
	private SecureRandom getRandom() {
		if(sr == null) {
			sr = userSr;

			if(sr == null) {
				sr = new SecureRandom();
			}

		}

		return sr;
	}

	private void loadParams(DSAParams params) {
		p = params.getP();
		q = params.getQ();
		g = params.getG();
	}

	private boolean isEqual(BigInteger expected, BigInteger actual) {
		return actual.compareTo(expected) == 0;
	}

	public Object clone() throws CloneNotSupportedException {
		// Cloning is always refused, so state is never shared between copies.
		throw new CloneNotSupportedException();
	}

	protected Object engineGetParameter(String param) {
		throw new InvalidParameterException("this method is depecated.");
	}

	protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
		if(key instanceof DSAPrivateKey) {
			DSAPrivateKey dsaKey = (DSAPrivateKey) key;
			x = dsaKey.getX();
			// x is stored before the reset; a y from an earlier verify init stays in its field.
			resetWithParams(dsaKey.getParams());
		} else {
			throw new InvalidKeyException("not a DSA private key: " + key);
		}
	}

	protected void engineInitSign(PrivateKey key, SecureRandom random)
	throws InvalidKeyException {
		engineInitSign(key);
		// Stored after init; clearing sr makes the next nonce draw from it.
		userSr = random;
		sr = null;
	}

	protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
		if(key instanceof DSAPublicKey) {
			DSAPublicKey dsaKey = (DSAPublicKey) key;
			y = dsaKey.getY();
			resetWithParams(dsaKey.getParams());
		} else {
			throw new InvalidKeyException("not a DSA public key: " + key);
		}
	}

	protected void engineSetParameter(String param, Object value) {
		throw new InvalidParameterException("this method is depecated.");
	}

	protected void engineSetParameter(
			AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException
			{
		if(spec instanceof DSAParams) {
			// Replaces only p, q and g; the key values and the digest state are left unchanged.
			loadParams((DSAParams) spec);
		} else {
			throw new InvalidAlgorithmParameterException();
		}
			}

	protected int engineSign(byte[] outbuf, int offset, int len) 
	throws SignatureException {
		// Reading the digest here resets it, so the instance can sign the next message without a
		// new init.
		BigInteger hash = digestToInteger();
		BigInteger k = generateNonce(q);
		BigInteger r = computeR(g, k, p, q);
		BigInteger s = computeSignatureS(k, hash, x, r, q);
		DSASignedData signedData = null;
		byte[] encoded;
		try {
			signedData = new DSASignedData(r, s);
			encoded = signedData.getEncoded();
		} catch(Exception e) {
			throw new SignatureException("error encoding signature");
		}

		// The length is checked before the buffer, so a null buffer with too small a len reports
		// the length error. On success the bytes land at offset and their count is returned.
		if(encoded.length > len) {
			throw new SignatureException("buffer length is too short");
		} else {
			if(outbuf != null) {
				System.arraycopy(encoded, 0, outbuf, offset, encoded.length);
				return encoded.length;
			} else {
				throw new SignatureException("buffer is null");
			}
		}
	}

	protected byte[] engineSign() throws SignatureException {
		try {
			BigInteger hash = digestToInteger();
			BigInteger k = generateNonce(q);
			BigInteger r = computeR(g, k, p, q);
			BigInteger s = computeSignatureS(k, hash, x, r, q);
			DSASignedData signedData = new DSASignedData(r, s);
			return signedData.getEncoded();
		} catch(Exception e) {
			// Any failure, including a missing or non-invertible value, is reported as a
			// SignatureException carrying the original exception text.
			throw new SignatureException(e.toString());
		}
	}

	protected void engineUpdate(byte b) throws SignatureException {
		try {
			digest.update(b);
		} catch(Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	protected void engineUpdate(byte[] data, int off, int len)
	throws SignatureException {
		try {
			digest.update(data, off, len);
		} catch(Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		BigInteger r = null;
		BigInteger s = null;

		try {
			DSASignedData signedData = new DSASignedData(sigBytes);
			r = signedData.getR();
			s = signedData.getS();
		} catch(Exception e) {
			throw new SignatureException("invalid encoding for signature");
		}

		// The hash is taken before the range check, so the digest is reset even when the signature
		// is rejected.
		BigInteger hash = digestToInteger();
		// Both values must lie strictly between 0 and q; out-of-range signatures return false
		// rather than throwing.
		if(r.signum() <= 0 || r.compareTo(q) >= 0
				|| s.signum() <= 0 || s.compareTo(q) >= 0) {
			return false;
		}
		// w = s^-1 mod q, u1 = H*w mod q and u2 = r*w mod q; the signature holds when (g^u1 * y^u2
		// mod p) mod q equals r.
		BigInteger w = invert(s, q);
		BigInteger u1 = multiplyMod(hash, w, q);
		BigInteger u2 = multiplyMod(r, w, q);
		return isEqual(r, computeVerifier(g, u1, y, u2, p, q));
	}
}
