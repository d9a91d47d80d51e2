/*
 * Builds DSA domain parameters from SHA-1 hashes of a random 160-bit seed.
 * engineGenerateParameters repeats generatePandQ until it succeeds, derives g, caches the triple
 * in paramSpec and wraps it in provider AlgorithmParameters. After engineInit with a spec, the
 * supplied values are returned instead and nothing is generated. m_val, set by engineInit with a
 * size, is the bit length of p.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.DSAParams;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

public class DSAParameterGenerator extends AlgorithmParameterGeneratorSpi {

	static final BigInteger ZERO;
	static final BigInteger ONE;
	int m_val;
	BigInteger q;
	BigInteger p;
	BigInteger g;
	/**
	 * Once set, every later call to engineGenerateParameters returns these same parameters.
	 */
	DSAParameterSpec paramSpec;
	SecureRandom random;
	/**
	 * Created on first use and reused for every later hash.
	 */
	MessageDigest sha1 = null;

	private BigInteger hashToInteger(BigInteger value) {
		byte[] bytes = value.toByteArray();
		byte[] hash = sha1Digest(bytes);
		// The hash is read as a signed two's-complement number, so a digest whose first byte is
		// 0x80 or above gives a negative value.
		return new BigInteger(hash);
	}

	private BigInteger generateGenerator(BigInteger modulus, BigInteger order) {
		// Because q divides p-1, raising a base to (p-1)/q gives a value whose q-th power is 1 mod
		// p, so any result above 1 has order q.
		BigInteger exponent = (modulus.subtract(ONE)).divide(order);
		BigInteger generator = null;
		do {
			// One bit fewer than p makes every base smaller than p.
			BigInteger base = new BigInteger(modulus.bitLength() - 1, random);
			generator = base.modPow(exponent, modulus);
		} while (generator.compareTo(ONE) != 1);

		return generator;
	}

	private byte[] sha1Digest(byte[] data) {
		if (sha1 == null) {
			try {
				sha1 = MessageDigest.getInstance("SHA1", LordaraProvider.NAME);
			} catch (Exception e) {
				throw new RuntimeException("SHA1 is not supported");
			}
		}
		sha1.update(data);
		// digest() resets the shared instance, so successive hashes do not mix.
		return sha1.digest();
	}

	protected AlgorithmParameters engineGenerateParameters() {
		if (paramSpec == null) {
			boolean generated = false;
			do {
				// Retried until generatePandQ returns true, which happens when q is not negative.
				generated = generatePandQ();
			} while (generated == false);
			g = generateGenerator(p, q);

			paramSpec = new DSAParameterSpec(p, q, g);
		}

		AlgorithmParameters params = null;
		try {
			params = AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
			params.init(paramSpec);
		} catch (Exception e) {
			throw new RuntimeException("DSA algorithm parameter is not supported");
		}
		return params;
	}

	protected void engineInit(int size, SecureRandom sr) {
		m_val = size;
		random = sr;
	}

	protected void engineInit(AlgorithmParameterSpec spec, SecureRandom sr)
	throws InvalidAlgorithmParameterException {
		if (spec instanceof DSAParameterSpec) {
			// A DSAParams spec is copied into a DSAParameterSpec; any other spec type is rejected.
			paramSpec = (DSAParameterSpec) spec;
		} else {
			if (spec instanceof DSAParams) {
				DSAParams params = (DSAParams) spec;
				paramSpec = new DSAParameterSpec(params.getP(), params.getQ(), params.getG());
			} else {
				throw new InvalidAlgorithmParameterException("inappropriate parameter specification");
			}
		}

		random = sr;
	}

	public DSAParameterGenerator() {
		super();
		m_val = 1024;
	}

	public boolean generatePandQ() {
		if (random == null)
			random = new SecureRandom();
		BigInteger candidateP = null;
		BigInteger candidateQ = null;

		try {
			// L - 1 = 160 * n + b
			int n = (m_val - 1) / 160;
			int nBits = n * 160;
			int b = m_val - 1 - nBits;
			candidateQ = null;

			BigInteger seed;
			BigInteger seedModulus;

			do {
				// 1. seed 값을 결정한다.
				seed = new BigInteger(160, random);
				// The modulus is 2 to the seed's actual bit length, which is under 160 when the
				// top bits of the seed are zero.
				seedModulus = ONE.shiftLeft(seed.bitLength());

				// 2. U = H(seed) xor H((seed + 1) mod 2^g)
				candidateQ = hashToInteger(seed).xor(hashToInteger(seed.add(ONE).mod(seedModulus)));

				// 3. q = U | 2^159 | 1
				candidateQ = candidateQ.setBit(0).setBit(159);
			} while (!candidateQ.isProbablePrime(50));

			// Offsets 0 and 1 (seed and seed+1) were used for q, so p's hashes start at seed+2.
			int offset = 2;
			int topBit = m_val - 1;
			while (true) {
				// W = V_0 + V_1 * 2^160 + ... + V_(n-1) * 2^(160(n-1))
				BigInteger w = hashToInteger(seed.add(BigInteger.valueOf(offset)).mod(seedModulus));
				for (int i = 1; i < n; i++) {
					BigInteger part = hashToInteger(seed.add(BigInteger.valueOf(offset + i)).mod(seedModulus));
					// With n = 6, parts 1 to 5 are shifted left by 160 through 800 bits.
					w = w.add(part.shiftLeft(i * 160));
				}

				BigInteger twoQ = candidateQ.multiply(ONE.shiftLeft(1));
				// A negative q, possible because hashes are read signed, ends the search, and the
				// method then returns false so the caller tries again.
				if (twoQ.compareTo(ZERO) < 0) {
					break;
				}

				// X = W + (V_n mod 2^b) * 2^(160n), with bit L-1 set
				BigInteger last = hashToInteger(seed.add(BigInteger.valueOf(offset + n)).mod(seedModulus));
				// Example for 1024 bits: the last hash is cut to 63 bits, shifted up by 960, and
				// bit 1023 is set so x has exactly 1024 bits.
				BigInteger x = w.add(last.mod(ONE.shiftLeft(b)).shiftLeft(nBits)).setBit(topBit);

				// p = X - (X mod 2q) + 1
				candidateP = x.subtract(x.mod(candidateQ.multiply(ONE.shiftLeft(1)))).add(ONE);

				// Subtracting the remainder can clear the top bit, so the length is checked again
				// before the prime test.
				if (candidateP.testBit(topBit) && candidateP.isProbablePrime(50)) {
					break;
				}
				// Each failed round consumes n+1 hashes, so the next round moves past them.
				offset += n + 1;
			}
		} catch (Exception e) {
		}

		BigInteger twoQ = candidateQ.multiply(ONE.shiftLeft(1));
		if (twoQ.compareTo(ZERO) < 0) {
			return false;
		}

		// Fields are written only on success, so a failed attempt leaves the previous p and q in
		// place.
		p = candidateP;
		q = candidateQ;
		return true;
	}

	static {
		ZERO = new BigInteger("0");
		ONE = new BigInteger("1");
	}
}
