/*
 * Produces KCDSA key pairs from domain parameters p, q and g and a digest. The parameters come
 * from initialize with a KCDSAParameterSpec, or else generateKeyPair obtains them from the
 * provider's KCDSA AlgorithmParameterGenerator when they are missing or a size-based initialize
 * was called. The private value x is derived from random seed bytes through KCDSAUtility.PRNG with
 * that digest, and the public value is y = g^(x^-1 mod q) mod p. Each pair must pass a
 * sign-and-verify check before it is returned, and the digest, seed and hashSeed fields are
 * overwritten by every generation.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * Generates KCDSA key pairs.
 */
public class KCDSAKeyPairGenerator extends KeyPairGenerator {
	/**
	 * The size-based initialize calls set this so the next generateKeyPair regenerates p, q and g.
	 * It is cleared when a parameter spec is supplied or parameters are generated.
	 */
	boolean paramsPending;

	BigInteger p, q, g;
	SecureRandom random;
	byte[] seed, hashSeed;

    public BigInteger generateY(BigInteger g, BigInteger x, BigInteger p, BigInteger q)
    {
    	// KCDSA uses the inverse of x, so y = g^(x^-1 mod q) mod p. If x is a multiple of q,
    	// modInverse throws ArithmeticException.
    	BigInteger temp_x = x.modInverse(q);
    	BigInteger y = g.modPow(temp_x, p);

    	return y;
    }
	/**
	 * sz is the byte length of q, for example 32 for a 256-bit q. This needs the digest field,
	 * which the parameter-spec initialize or parameter generation sets. seed and hashSeed are kept
	 * in fields for the private key.
	 */
	private BigInteger generatePrivateValue(SecureRandom random, BigInteger q) throws DigestException {
	    int sz = q.bitLength()/8;
		seed = new byte[sz];
		hashSeed = new byte[160];
		byte[] ms = new byte[sz];
		byte[] sk = new byte[sz];
		random.nextBytes(seed);
		random.nextBytes(hashSeed);
		digest.reset();

		KCDSAUtility.PRNG(hashSeed, ms, q.bitLength(), digest);
		// The seed and the first PRNG output are added as unsigned integers and reduced mod
		// 2^bitLength(q); for a 256-bit q that is mod 2^256, so the sum fits in 32 bytes. The
		// sum's bytes, after Hex.removeZero, seed a second PRNG run, whose output is reduced mod
		// q.
		BigInteger x = new BigInteger(1, seed).add(new BigInteger(1, ms)).mod((new BigInteger(new String("2"))).pow(q.bitLength()));
		KCDSAUtility.PRNG(Hex.removeZero(x.toByteArray()), sk, q.bitLength(), digest);
		x = (new BigInteger(1,sk));
		return x.mod(q);
	}

	/**
	 * This pair-wise test always uses SHA256withKCDSA from this provider, whatever the parameter
	 * hash. A KSXRuntimeException is rethrown directly so the generic catch does not wrap it a
	 * second time.
	 */
	void verifyKeyPair(KeyPair pair) {
		try {
			byte[] msg = "0123456789abcdef".getBytes();
			PublicKey pub;
			PrivateKey priv;
			byte[] sig;
			Signature signature;
			pub = pair.getPublic();
			priv = pair.getPrivate();
			signature = Signature.getInstance("SHA256withKCDSA", LordaraProvider.NAME);
			signature.initSign(priv);
			signature.update(msg);
			sig = signature.sign();
			signature.initVerify(pub);
			signature.update(msg);
			if (!signature.verify(sig)) {
				throw new KSXRuntimeException("pair-wise consistency test fail.(sign verify fail)");
			}
		} catch (KSXRuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new KSXRuntimeException("Internal Error in pair-wise consistency test", e);
		}
	}

	public KCDSAKeyPairGenerator() {
		super("KCDSA");
	}

	@Override
	public KeyPair generateKeyPair() {
		// Random stays null if no initialize ran or if one was given null, so a fresh SecureRandom
		// is created here.
		if (random == null) random = new SecureRandom();

		// Parameters are generated when p, q or g is missing or a size-based initialize requested
		// new ones; keySize defaults to 2048.
		if (p == null || q == null || g == null || paramsPending) {
			AlgorithmParameterGenerator paramGen;
			try {
				paramGen = AlgorithmParameterGenerator.getInstance("KCDSA", LordaraProvider.NAME);
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException("Lordara Provider is not properly intalled");
			} catch (NoSuchProviderException e) {
				throw new IllegalStateException("Lordara Provider is not properly intalled");
			}
			paramGen.init(keySize, random);
			try {
				AlgorithmParameters params = paramGen.generateParameters();
				Class pkcs8_key_spec = KCDSAKeyPairGenerator.parameterSpecClass;
				// The KCDSAParameterSpec class is loaded on first use and then cached in the
				// static parameterSpecClass field.
				KCDSAParameterSpec spec = (KCDSAParameterSpec) params.getParameterSpec(
						pkcs8_key_spec == null ? (pkcs8_key_spec = KCDSAKeyPairGenerator.parameterSpecClass = loadAndCacheClass("com.lordara.provider.crypto.spec.KCDSAParameterSpec")) : pkcs8_key_spec);
				p = spec.getP();
				q = spec.getQ();
				g = spec.getG();
				paramsPending = false;
				// The digest named by the generated parameters replaces any earlier one, because
				// generatePrivateValue depends on it.
				digest = MessageDigest.getInstance(spec.getHashName(), LordaraProvider.NAME);
			} catch (InvalidParameterSpecException e) {
				throw new RuntimeException(e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e.getMessage());
			} catch (NoSuchProviderException e) {
				throw new RuntimeException(e.getMessage());
			}
		}
		try {
	        BigInteger x = generatePrivateValue(random, q);
	        BigInteger y = generateY(g, x, p, q);
			KCDSAPrivateKeyImpl pvt = new KCDSAPrivateKeyImpl(x, y, p, q, g, seed, hashSeed);
			KCDSAPublicKeyImpl pub = new KCDSAPublicKeyImpl(y, p, q, g); // don't inject 'j' nor 'seed'
			KeyPair pair = new KeyPair(pub, pvt);
			verifyKeyPair(pair);
			return pair;
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e.getMessage());
		} catch (DigestException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	MessageDigest digest = null;
	int keySize = 2048;

	@Override
	public void initialize(int n) {
		keySize = n;
		paramsPending = true;
		random = new SecureRandom();
	}

	@Override
	public void initialize(int size, SecureRandom random) {
		keySize = size;
		paramsPending = true;
		this.random = random;
	}

	@Override
	public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		if (!(params instanceof KCDSAParameterSpec)) {
			throw new InvalidAlgorithmParameterException();
		}
		// Clearing paramsPending makes generateKeyPair use this p, q and g instead of generating
		// new parameters.
		paramsPending = false;

		KCDSAParameterSpec spec = (KCDSAParameterSpec) params;
		p = spec.getP();
		q = spec.getQ();
		g = spec.getG();
		String HashName= ((KCDSAParameterSpec) params).getHashName();
		try {
			// A hash name this provider does not know is reported as a RuntimeException, not as an
			// InvalidAlgorithmParameterException.
			digest = MessageDigest.getInstance(HashName, LordaraProvider.NAME);
			digest.getDigestLength();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}

		this.random = random;
	}

	static Class parameterSpecClass = null;

    static Class loadAndCacheClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
