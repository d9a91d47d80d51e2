/*
 * Generates DSA key pairs: p, q and g are kept across calls and rebuilt through the provider's DSA
 * AlgorithmParameterGenerator when any is missing or after initialize with a strength. The private
 * value x is drawn below q and the public value is g^x mod p, and the two are wrapped in the
 * provider's key classes. Calling initialize with a DSAParameterSpec fixes the parameters and
 * stops regeneration until a strength-based initialize is called again.
 */
package com.lordara.provider.crypto.dsa;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.md.HAS160;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DSAKeyPairGenerator extends KeyPairGenerator{

	BigInteger q;
	BigInteger p;
	BigInteger g;
	/**
	 * Set by the strength-based initialize calls to force new parameters on the next
	 * generateKeyPair, and cleared once they are built.
	 */
	boolean paramsChanged;
	SecureRandom random;
	/**
	 * Bit length passed to the parameter generator; defaults to 1024.
	 */
	int strength;

	public DSAKeyPairGenerator() {
		super("DSA");
		strength = 1024;
	}

	/**
	 * For an order of at most 160 bits each draw hashes 20 random ints; a larger order draws that
	 * many random bits directly. Repeats until 0 < x < order.
	 */
	private BigInteger generatePrivateValue(SecureRandom sr, BigInteger order) {
		BigInteger value;
		do {
			int[] block = new int[20];
			for (int i = 0; i < 20; i++) {
				block[i] = sr.nextInt();
			}
			value = order.bitLength() > 160 ? new BigInteger(order.bitLength(), sr)
					: hashToInteger(block, order);
		} while (value.signum() <= 0 || value.compareTo(order) >= 0);
		return value;
	}

	// runs one HAS-160 compression over the block and reduces the result mod modulus
	private BigInteger hashToInteger(int[] h, BigInteger modulus) {
		// Starting chaining state for the single compression below.
		int[] state = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476,
				0xc3d2e1f0 };
		HAS160.processBlock(state, h);
		byte[] bytes = new byte[state.length * 4];
		for (int i = 0; i < state.length; i++) {
			int word = state[i];
			for (int j = 0; j < 4; j++) {
				// Words are written big-endian, so a word 0x11223344 becomes bytes 11, 22, 33, 44.
				bytes[i * 4 + j] = (byte) (word >>> (24 - (j * 8)));
			}
		}

		// Five words give 20 bytes, read as an unsigned value of at most 160 bits.
		BigInteger value = new BigInteger(1, bytes);
		return value.mod(modulus);

	}

	public KeyPair generateKeyPair() {
		if (random == null)
			random = new SecureRandom();

		// Parameters are rebuilt when any is missing or after a strength change; otherwise every
		// pair shares the same p, q and g.
		if (p == null || q == null || g == null || paramsChanged == true) {
			AlgorithmParameterGenerator paramGen;
			try {
				paramGen = AlgorithmParameterGenerator.getInstance("DSA",
						LordaraProvider.NAME);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(
						"Lordara Provider is not properly intalled");
			} catch (NoSuchProviderException e) {
				throw new IllegalStateException(
						"Lordara Provider is not properly intalled");
			}
			// Uses the stored strength and random source.
			paramGen.init(strength, random);
			try {
				AlgorithmParameters params = paramGen.generateParameters();
				DSAParameterSpec spec;
				// The class object is looked up once and cached in a static field shared by all
				// instances.
				if (dsaParamSpecClass == null) {
					try {
						dsaParamSpecClass = Class
								.forName("java.security.spec.DSAParameterSpec");
					} catch (ClassNotFoundException e) {
						throw (NoClassDefFoundError) new NoClassDefFoundError()
								.initCause(e);
					}
				}
				spec = (DSAParameterSpec) params.getParameterSpec(dsaParamSpecClass);
				p = spec.getP();
				q = spec.getQ();
				g = spec.getG();
				paramsChanged = false;
			} catch (InvalidParameterSpecException e) {
				throw new RuntimeException(e.getMessage());
			}
		}

		// x lies in 1..q-1, as enforced by generatePrivateValue.
		BigInteger x = generatePrivateValue(random, q);
		BigInteger y = generateY(g, x, p, q);
		KeyPair ret = null;
		try{
			if (false) {
				throw (InvalidKeyException) null;
			}
			DSAPrivateKeyImpl privateKey = new DSAPrivateKeyImpl(x, p, q, g);
			DSAPublicKeyImpl publicKey = new DSAPublicKeyImpl(y, p, q, g);

			ret =  new KeyPair(publicKey, privateKey);
		}catch(InvalidKeyException e){
			throw new RuntimeException(e.getMessage());
		}

		return ret;
	}

	public BigInteger generateY(BigInteger bg, BigInteger bx,
			BigInteger bp, BigInteger bq) {
		// y = g^x mod p.
		return bg.modPow(bx, bp);
	}

	static Class dsaParamSpecClass;

	public void initialize(int intParam) {
		strength = intParam;
		paramsChanged = true;
		// A new SecureRandom replaces any source supplied earlier.
		random = new SecureRandom();
	}

	public void initialize(int strength, SecureRandom random) {
		this.strength = strength;
		paramsChanged = true;
		this.random = random;
	}

	public void initialize(AlgorithmParameterSpec spec, SecureRandom random)
	throws InvalidAlgorithmParameterException {
		if (spec instanceof DSAParameterSpec) {
			// Clearing the flag makes generateKeyPair use these values as given; a null random is
			// replaced there with a new SecureRandom.
			paramsChanged = false;
			DSAParameterSpec dsaSpec = (DSAParameterSpec) spec;
			p = dsaSpec.getP();
			q = dsaSpec.getQ();
			g = dsaSpec.getG();
			this.random = random;
		} else {
			throw new InvalidAlgorithmParameterException();
		}
	}

}
