package com.lordara.cryptox;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * This class defines the <i>Service Provider Interface</i> (<b>SPI</b>)
 * for the {@link com.lordara.cryptox.SecretKeyFactory SecretKeyFactory} class.
 * Providers that supply a secret-key factory for a particular algorithm
 * override these methods; the implementations here return <code>null</code>.
 * <p>
 * Unlike {@link java.security.KeyFactorySpi KeyFactorySpi} which is used to create
 * public or private keys of public-key algorithms, <code>SecretKeyFactorySpi</code>
 * applies only to secret (symmetric) keys.
 */

public class SecretKeyFactorySpi extends javax.crypto.SecretKeyFactorySpi {
	/**
	 * Generates a <code>SecretKey</code> object from the provided key
	 * specification (key material). This implementation returns <code>null</code>.
	 *
	 * @param keyspec the <code>KeySpec</code> object that contains the specification.
	 *
	 * @return the secret key.
	 *
	 * @exception InvalidKeySpecException if the given key specification
	 * is inappropriate for this key factory to produce a secret key.
	 */
	protected com.lordara.cryptox.SecretKey generateSecret(KeySpec keyspec)
											   	 		throws InvalidKeySpecException {
		// SecretKeyFactory.generateSecret calls this method, so without an override callers
		// receive null.
		return null;
	}

	/**
	 * Returns a specification (key material) of the given key object
	 * in the requested format. This implementation returns <code>null</code>.
	 *
	 * @param key the key from which key specification is to be retrieved.
	 * @param keySpecClass the requested specification class of key material.
	 *
	 * @return the key specification (key material).
	 *
	 * @exception InvalidKeySpecException if the requested key specification
	 * is inappropriate for the given key, or the given key can not be
	 * processed (e.g., unsupported, inaccessible or unrecognizable).
	 */
	protected KeySpec engineGetKeySpec(javax.crypto.SecretKey key,
																		 Class keySpecClass)
																	throws InvalidKeySpecException {
		// Overrides the javax.crypto method, and is what SecretKeyFactory.getKeySpec calls.
		return null;
	}

	/**
	 * Translates a secret key object, whose provider may be unknown
	 * or potentially untrusted, into a corresponding key object of
	 * this secret-key factory. This implementation returns <code>null</code>.
	 *
	 * @param secretkey the key whose provider is unknown or untrusted.
	 *
	 * @return the corresponding key.
	 *
	 * @exception InvalidKeyException if the given key cannot be processed
	 * by this secret-key factory.
	 */
	protected com.lordara.cryptox.SecretKey translateKey(
																	com. lordara.cryptox.SecretKey secretkey)
																											throws InvalidKeyException {
		// Reached from SecretKeyFactory.translateKey.
		return null;
	}
	
	/**
	* Generates a secret key from the given specification; returns <code>null</code> here.
	*/
	protected javax.crypto.SecretKey engineGenerateSecret(KeySpec keyspec)
											 						throws InvalidKeySpecException {
		// This is the javax.crypto entry point, and this package's SecretKeyFactory never calls
		// it. A subclass serving both factories must override both this method and generateSecret.
		return null;
	}
	
	
	/**
	* Translates a secret key object; returns <code>null</code> here.
	*/
	 protected javax.crypto.SecretKey engineTranslateKey(
																	javax.crypto.SecretKey secretkey)
																							throws InvalidKeyException {
		// Same split as above: translateKey serves this package's factory, and this method serves
		// the javax.crypto one.
		return null;
	}
}
