package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.provider.AutoJCE;

import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * LordaraProvider Diffie-Hellman Public Key, Private Key
 * Generation Class
 * 
 */
public class DHKeyFactory extends KeyFactorySpi {
    /**
     * These Class objects are looked up lazily and cached. Concurrent first calls may each look
     * one up, but all store the same Class.
     */
    private static Class publicKeySpecClass;
    private static Class x509SpecClass;
    private static Class privateKeySpecClass;
    private static Class pkcs8SpecClass;

    /**
     * Key factory spi class method. Generates private key instance using the received
     * KeySpec that contains private key data.
     * 
     * @param keySpec Received key spec
     * @return Private key instance that is generated using the received key spec
     * @exception InvalidKeySpecException When key spec does not contain key data of this algorithm
     */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
	try {
	    // The instanceof test checks the javax spec type, while the cast expects the
	    // com.lordara.cryptox type. Any mismatch is caught below.
	    if (keySpec instanceof DHPrivateKeySpec) {
		DHPrivateKeySpec jdhpks = (com.lordara.cryptox.spec.DHPrivateKeySpec) AutoJCE.toJCEX(keySpec);
		return new DHPrivateKeyImpl(jdhpks.getX(), jdhpks.getP(), jdhpks.getG());
	    } else if (keySpec instanceof PKCS8EncodedKeySpec) {
		return new DHPrivateKeyImpl(((PKCS8EncodedKeySpec) keySpec).getEncoded());
	    } else
		throw new InvalidKeySpecException("Bad key specification");
	} catch (Exception e) {
	    // Every failure, including a failed cast or a decode error, becomes the same
	    // InvalidKeySpecException.
	    throw new InvalidKeySpecException("Bad key specification");
	}
    }

    /**
     * Key factory spi class method. Generates public key instance using the received
     * KeySpec that contains public key data.
     * 
     * @param keySpec Received key spec
     * @return Public key instance that is generated using the received key spec
     * @exception InvalidKeySpecException When key spec does not contain key data of this algorithm
     */
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
	try {
	    if (keySpec instanceof DHPublicKeySpec) {
		DHPublicKeySpec jdhpks = (com.lordara.cryptox.spec.DHPublicKeySpec) AutoJCE.toJCEX(keySpec);
		return new DHPublicKeyImpl(jdhpks.getY(), jdhpks.getP(), jdhpks.getG());
	    } else if (keySpec instanceof X509EncodedKeySpec) {
		return new DHPublicKeyImpl(((X509EncodedKeySpec) keySpec).getEncoded());
	    } else
		throw new InvalidKeySpecException("Bad key specification");
	} catch (Exception e) {
	    throw new InvalidKeySpecException("Bad key specification");
	}
    }

    /**
     * Key factory spi class method. Returns key spec instance of the received keySpecClass for
     * the received key instance. Key instance must be DH public key or DH private key of this provider,
     * and its key data is included in the returned key spec. 
     * 
     * @param key Key to get key spec
     * @param keySpecClass Key spec class
     * @return Key spec instance received from the received key using key spec class
     * @exception InvalidKeySpecException When keySpecClass is not of DH public key or 
     *            DH private key of this provider, or received key is not of this provider.
     */
    protected KeySpec engineGetKeySpec(Key key, Class keySpecClass)
	    throws InvalidKeySpecException {
	// For each key kind, the provider's value spec is tried before the encoded spec.
	// isAssignableFrom accepts the requested class only if it is that spec class or a subclass of
	// it.
	if (key instanceof DHPublicKey) {
	    Class keySpec = publicKeySpecClass;

	    if (keySpec == null) {
		try {
		    keySpec = Class.forName("com.lordara.cryptox.spec.DHPublicKeySpec");
		} catch (ClassNotFoundException e) {
		    // A missing spec class is reported as an Error, because this method can only declare
		    // InvalidKeySpecException.
		    NoClassDefFoundError error = new NoClassDefFoundError();
		    error.initCause(e);
		    throw error;
		}
		publicKeySpecClass = keySpec;
	    }

	    if (keySpec.isAssignableFrom(keySpecClass)) {
		DHPublicKey tmp = (DHPublicKey) key;
		DHParameterSpec ps = tmp.getParams();
		return new com.lordara.cryptox.spec.DHPublicKeySpec(tmp.getY(), ps.getP(), ps.getG());
	    }
	    keySpec = x509SpecClass;
	    if (keySpec == null) {
		try {
		    keySpec = Class.forName("java.security.spec.X509EncodedKeySpec");
		} catch (ClassNotFoundException e) {
		    NoClassDefFoundError error = new NoClassDefFoundError();
		    error.initCause(e);
		    throw error;
		}
		x509SpecClass = keySpec;
	    }
	    if (keySpec.isAssignableFrom(keySpecClass))
		return new X509EncodedKeySpec(key.getEncoded());                
	} else if (key instanceof DHPrivateKey) {
	    Class keySpec = privateKeySpecClass;
	    if (keySpec == null) {
		try {
		    keySpec = Class.forName("com.lordara.cryptox.spec.DHPrivateKeySpec");
		} catch (ClassNotFoundException e) {
		    NoClassDefFoundError error = new NoClassDefFoundError();
		    error.initCause(e);
		    throw error;
		}
		privateKeySpecClass = keySpec;
	    }
	    if (keySpec.isAssignableFrom(keySpecClass)) {
		DHPrivateKey tmp = (DHPrivateKey) key;
		DHParameterSpec ps = tmp.getParams();
		return new com.lordara.cryptox.spec.DHPrivateKeySpec(tmp.getX(), ps.getP(), ps.getG());
	    }
	    keySpec = pkcs8SpecClass;
    	    if (keySpec == null) {
    		try {
    		    keySpec = Class.forName("java.security.spec.PKCS8EncodedKeySpec");
    		} catch (ClassNotFoundException e) {
    		    NoClassDefFoundError error = new NoClassDefFoundError();
    		    error.initCause(e);
    		    throw error;
    		}
    		pkcs8SpecClass = keySpec;
    	    }
    	    if (keySpec.isAssignableFrom(keySpecClass))
    		return new PKCS8EncodedKeySpec(key.getEncoded());
	}
	// This is reached for non-DH keys or for a spec class that matches neither form.
	throw new InvalidKeySpecException("Invalid Key or KeySpec.");
    }

    /**
     * Key factory spi class method. IXP does not support this method.
     * 
     * @param key IXP does not support this method.
     * @return null
     */
    protected Key engineTranslateKey(Key key) {
        // Key translation is not supported and always returns null.
        return null;
    }
}
