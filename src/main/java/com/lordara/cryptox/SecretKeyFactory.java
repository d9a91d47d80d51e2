package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * This class represents a factory for converting keys of secret-key algorithms
 * into cryptographic keys.

 * <p>
 * Unlike {@link java.security.KeyFactory KeyFactory} which is used to convert
 * keys of public-key algorithms, SecretKeyFactory applies only to secret
 * (symmetric) keys.
 */
public class SecretKeyFactory {
	/**
	 * All three fields are set once in the constructor and never change.
	 */
	private SecretKeyFactorySpi spi;
	private String algorithm;
	private Provider provider;

	/**
	 * Protected, so instances come from getInstance or from subclasses.
	 */
	protected SecretKeyFactory(SecretKeyFactorySpi factorySpi,
														 Provider provider,
														 String algorithm) {
		this.spi  = factorySpi;
		this.algorithm = algorithm;
		this.provider = provider;
	}
	
	/**
	 * Generates a <code>SecretKeyFactory</code> object that converts
     * secret keys of the specified algorithm.
     *
	 * <p>
	 * This method traverses the list of registered security {@link
	 * java.security.Provider Providers}, starting with the most preferred
	 * Provider.  A new SecretKeyFactory object encapsulating the
     * {@link com.lordara.cryptox.SecretKeyFactorySpi SecretKeyFactorySpi}
     * implementation from the first Provider that supports the specified
     * algorithm is returned.
     *
     * <p>
	 * Note that the list of registered Providers may be retrieved via the
	 * {@link java.security.Security#getProviders() Security.getProviders()} method.
	 *
	 * @param algorithm the standard name of the requested secret key
	 * algorithm.
	 *
	 * @return the new <code>SecretKeyFactory</code> object.
	 *
	 * @exception NoSuchAlgorithmException if no <code>Provider</code>
	 * supports a <code>SecretKeyFactorySpi</code> implementation for the
	 * specified algorithm.
	 *
	 */
	public static final SecretKeyFactory getInstance(String algorithm)
											throws NoSuchAlgorithmException {
		SecretKeyFactorySpi spi = null;
		// Providers are tried in preference order, and the first one that yields an implementation
		// wins.
		Provider[] providers = Security.getProviders();
		
		for (int i = 0; i < providers.length; i++) {
			try {	
				// Any exception moves on to the next provider. This includes a ClassCastException
				// when the implementation is not this package's SecretKeyFactorySpi.
				spi = (SecretKeyFactorySpi)LordaraProvider.getImplementation(algorithm,
									  "SecretKeyFactory",
									  providers[i]
				);
				return new SecretKeyFactory(spi, providers[i], algorithm);
			} catch (Exception p_error) {
			}
		}

		// Also reached when no providers are registered.
		throw new NoSuchAlgorithmException(
			"No Such SecretKeyFactory algorithm: "+algorithm);
	}

	/**
	 * Generates a <code>SecretKeyFactory</code> object for the specified
     * secret-key algorithm from the specified provider.
	 *
	 * @param algorithm the standard name of the requested secret-key
	 * algorithm.
	 *
	 * @param provider the name of the provider.
	 *
	 * @return the new <code>SecretKeyFactory</code> object.
	 *
	 * @exception NoSuchAlgorithmException if a <code>SecretKeyFactorySpi</code>
	 * implementation for the specified algorithm is not available from
	 * the specified provider.
	 *
	 * @exception NoSuchProviderException if the specified provider could
	 * not be found.
	 */
	public static final SecretKeyFactory getInstance(String algorithm,
				 									 String provider)
							throws NoSuchAlgorithmException,
						  		   NoSuchProviderException {
		Provider prv = null;
		SecretKeyFactorySpi spi = null;

		// A null result means the name matched no provider.
		if ((prv = LordaraProvider.checkProviderObject(provider)) == null)
			throw new NoSuchProviderException("No Such Provider");

		try {
			spi = (SecretKeyFactorySpi)LordaraProvider.getImplementation(algorithm,
																	 "SecretKeyFactory", prv);
			return new SecretKeyFactory(spi, prv, algorithm);
		} catch (Exception p_error) {
			// Every lookup or cast failure is reported as NoSuchAlgorithmException, whatever its
			// cause.
			throw new NoSuchAlgorithmException(
					"No Such SecretKeyFactory algorithm: "+algorithm);
		}
		
	}

	/**
	 * Generates a <code>SecretKey</code> object from the provided key
	 * specification (key material).
	 *
	 * @param keyspec the specification (key material) of the secret key.
	 *
	 * @return the secret key.
	 *
	 * @exception InvalidKeySpecException if the given key specification
	 * is inappropriate for this secret-key factory to produce a secret key.
	 */
	public final SecretKey generateSecret(KeySpec keyspec)
										throws InvalidKeySpecException {
		// Calls the package-level generateSecret, not engineGenerateSecret. With the base
		// SecretKeyFactorySpi, the result is null rather than an exception.
		return spi.generateSecret(keyspec);
	}

	/**
	 * Returns the algorithm name of this <code>SecretKeyFactory</code> object.
	 *
	 * @return the algorithm name of this <code>SecretKeyFactory</code> object.
	 */
	public final String getAlgorithm() {
		return algorithm;
	}

	/**
	 * Returns a specification (key material) of the given key object
	 * in the requested format.
	 *
	 * @param key the key from which key specification is to be retrieved.
	 * @param keySecClass the requested specification class of key material.
	 *
	 * @return the key specification (key material).
	 *
	 * @exception InvalidKeySpecException if the requested key specification
	 * is inappropriate for the given key, or the given key can not be
	 * processed (e.g., unsupported, inaccessible or unrecognizable).
	 */
	public final KeySpec getKeySpec(SecretKey key, Class keySecClass)
									throws InvalidKeySpecException {
		// The key is passed as a javax.crypto.SecretKey, which compiles only because this
		// package's SecretKey is one.
		return spi.engineGetKeySpec(key, keySecClass);
	}

	/**
	 * Returns the provider of this <code>SecretKeyFactory</code> object.
	 *
	 * @return the provider of this <code>SecretKeyFactory</code> object.
	 */
	public final Provider getProvider() {
		return provider;
	}

	/**
	 * Translates a secret key object, whose provider may be unknown
	 * or potentially untrusted, into a corresponding key object of
	 * this secret-key factory.
	 *
	 * @param key the key whose provider is unknown or untrusted.
	 *
	 * @return the corresponding key.
	 *
	 * @exception InvalidKeyException if the given key cannot be processed
	 * by this secret-key factory.
	 */
	public final SecretKey translateKey(SecretKey key)
										throws InvalidKeyException {
		// As with generateSecret, the base SPI returns null here.
		return spi.translateKey(key);
	}
}
