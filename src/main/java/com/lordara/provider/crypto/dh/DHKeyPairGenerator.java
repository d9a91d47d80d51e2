package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

/**
 * LordaraProvider Diffie-Hellman Key Pair Generation Class
 * 
 */
public class DHKeyPairGenerator extends KeyPairGenerator {
    //-- DH Parameter
    private BigInteger prime, base, publicValue, privateValue;

    //-- Generating Parameter
    private SecureRandom random = new SecureRandom();
    private boolean paramsStale = false;
    /**
     * These sizes apply when generateKeyPair is called without any initialize call.
     */
    private int keySize = 2048, exponentSize = 0;
    private static Class dhParameterSpecClass;
    
    /**
     * Creates a key pair generator for the DH algorithm.
     */
    public DHKeyPairGenerator() {
	super("DH");
    }

    /**
     * Key pair generator spi class method. Generates and
     * returns one Diffie-Hellman key pair for each initiated parameter
     * of this class.
     * 
     * @return Generated Diffie-Hellman key pair
     */
    public KeyPair generateKeyPair() {
	// An exponent size of 0 means keySize - 1, for example 1023 bits for a 1024-bit key.
	if (exponentSize == 0)
	    exponentSize = keySize - 1;
	// New p and g are generated only when none exist or initialize(int) changed the size.
	// Generating a prime is costly, so later pairs reuse them.
	if (prime == null || base == null || paramsStale) {
	    AlgorithmParameterGenerator gen;
	    try {
		gen = AlgorithmParameterGenerator.getInstance(
				"DH", LordaraProvider.NAME);
	    } catch (NoSuchAlgorithmException e) {
		throw new IllegalStateException("generator uninitialised");
	    } catch (NoSuchProviderException e) {
		throw new IllegalStateException(
			"Lordara Provider is not properly initialized");
	    }
	    gen.init(keySize, random);
	    AlgorithmParameters params;
	    try {
		params = gen.generateParameters();
		Class dhspec;

		if (dhParameterSpecClass == null) {
		    try {
			dhspec = Class.forName("com.lordara.cryptox.spec.DHParameterSpec");
		    } catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
			throw error;
		    }
		    dhParameterSpecClass = dhspec;
		} else {
		    dhspec = dhParameterSpecClass;
		}

		DHParameterSpec ps = (com.lordara.cryptox.spec.DHParameterSpec) params.getParameterSpec(dhspec);
		prime = ps.getP();
		base = ps.getG();
		paramsStale = false;
	    } catch (InvalidParameterSpecException e) {
		throw new RuntimeException(e.getMessage());
	    }
	}

	// x is uniform in [0, 2^exponentSize), for example below 2^2047 with the defaults.
	privateValue = new BigInteger(exponentSize, random);
	// The public value is g^x mod p.
	publicValue = base.modPow(privateValue, prime);

	try {
	    DHPublicKey dhpublickey = new DHPublicKeyImpl(publicValue, prime,
		    base, exponentSize);
	    DHPrivateKey dhprivatekey = new DHPrivateKeyImpl(privateValue,
		    prime, base, exponentSize);
	    return new KeyPair(dhpublickey, dhprivatekey);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return null;
    }

    /**
     * Key pair generator spi class method. Initiates the
     * strength of the key, this keyLength arguement.
     * A new SecureRandom is used.
     * 
     * @param keyLength Generated key pair strength(in bits). If this length is
     *                  large, generating time takes a long time
     */
    public void initialize(int keyLength) {
	keySize = keyLength;
	exponentSize = 0;
	random = new SecureRandom();
	// This forces new p and g on the next generateKeyPair, because keySize may differ from the
	// current prime.
	paramsStale = true;
    }

    /**
     * Key pair generator spi class method. Initiates the
     * strength of the key, this keyLength arguement.
     * 
     * @param keyLength Generated key pair strength(in bits). If this length is
     *                  large, generating time takes a long time
     * @param random Random number generator to generate key parameter
     */
    public void initialize(int keyLength, SecureRandom random) {
	keySize = keyLength;
	exponentSize = 0;
	this.random = random;
	paramsStale = true;
    }

    /**
     * Key pair generator spi class method. Initiates the 
     * parameter for this DH Key Pair Generation.
     * 
     * @param params Class of AlgorithmParameterSpec
     * @param random Random number generator to generate key parameter
     * @exception InvalidAlgorithmParameterException When the received parameter
     *            is not DHParamterSpec of IXP, or the exponent size is not
     *            smaller than the modulus
     */
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
	    throws InvalidAlgorithmParameterException {
	if (!(params instanceof com.lordara.cryptox.spec.DHParameterSpec)) {
	    throw new InvalidAlgorithmParameterException("Bad parameter spec");
	}
	this.random = random;
	DHParameterSpec dhParams = (com.lordara.cryptox.spec.DHParameterSpec) params;
	prime = dhParams.getP();
	base = dhParams.getG();
	// Given parameters are used as they are, and no new prime is generated.
	paramsStale = false;
	// The key size follows from p, so a 1024-bit p sets keySize to 1024.
	keySize = prime.bitLength();
	exponentSize = dhParams.getL();
	// An L of 0 is allowed and later becomes keySize - 1. A nonzero L must be below the bit length
	// of p.
	if ((exponentSize != 0) && (exponentSize >= keySize))
	    throw new InvalidAlgorithmParameterException(
		    "Exponent must be smaller than modulus");
    }
}
