/*
 * Converts KCDSA keys between key objects and key specs for a provider key factory. getKeySpec
 * turns a key into one of two kinds of spec: a KCDSA spec holding y, or x and y, together with p,
 * q and g, or an X.509 or PKCS#8 spec holding the key's encoding. generatePublic and
 * generatePrivate build KCDSAPublicKeyImpl and KCDSAPrivateKeyImpl from those same spec types.
 * translateKey chains the two directions so that a KCDSA key becomes this provider's
 * implementation. The four static Class fields are loaded at class initialization, and getKeySpec
 * compares each requested spec class against them.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.KeyFactorySpi;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAPrivateKeySpec;
import com.lordara.provider.crypto.spec.KCDSAPublicKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KCDSAKeyFactory extends KeyFactorySpi {

	static Class publicKeySpecCache = null;
    /**
     * Static fields initialize in declaration order, so the cache is still null here. The spec
     * class is therefore loaded through loadAndCacheClass and stored in both fields, and the three
     * pairs below follow the same pattern.
     */
    static Class publicKeySpecClass = (KCDSAKeyFactory.publicKeySpecCache == null) ? (KCDSAKeyFactory.publicKeySpecCache = loadAndCacheClass("com.lordara.provider.crypto.spec.KCDSAPublicKeySpec")) : KCDSAKeyFactory.publicKeySpecCache;
	static Class privateKeySpecCache = null;
    static Class privateKeySpecClass = (KCDSAKeyFactory.privateKeySpecCache = KCDSAKeyFactory.privateKeySpecCache == null ? (KCDSAKeyFactory.privateKeySpecCache = loadAndCacheClass("com.lordara.provider.crypto.spec.KCDSAPrivateKeySpec")) : KCDSAKeyFactory.privateKeySpecCache);
	static Class x509SpecCache = null;
    static Class x509SpecClass = (KCDSAKeyFactory.x509SpecCache = KCDSAKeyFactory.x509SpecCache == null ? (KCDSAKeyFactory.x509SpecCache = loadAndCacheClass("java.security.spec.X509EncodedKeySpec")) : KCDSAKeyFactory.x509SpecCache);
	static Class pkcs8SpecCache = null;
    static Class pkcs8SpecClass = (KCDSAKeyFactory.pkcs8SpecCache = KCDSAKeyFactory.pkcs8SpecCache == null ? (KCDSAKeyFactory.pkcs8SpecCache = loadAndCacheClass("java.security.spec.PKCS8EncodedKeySpec")) : KCDSAKeyFactory.pkcs8SpecCache);

	/**
	 * A ClassNotFoundException from Class.forName is rethrown as a NoClassDefFoundError with the
	 * original as its cause, so a missing class fails class initialization instead of yielding
	 * null.
	 */
	static Class loadAndCacheClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	@Override
	protected Key translateKey(Key key) throws InvalidKeyException {
		try {
			if (key instanceof KCDSAPublicKey) {
				// A key that is already this provider's implementation is returned as is. Any
				// other KCDSA public key is rebuilt by extracting a KCDSAPublicKeySpec and
				// generating a new key from it.
				if (key instanceof KCDSAPublicKeyImpl) {
					return key;
				} else {
					KCDSAPublicKeySpec spec = (KCDSAPublicKeySpec) getKeySpec(key, KCDSAKeyFactory.publicKeySpecClass);
					return generatePublic(spec);
				}
			} else if (key instanceof KCDSAPrivateKey) {
				if (key instanceof KCDSAPrivateKeyImpl) {
					return key;
				} else {
					KCDSAPrivateKeySpec spec = (KCDSAPrivateKeySpec) getKeySpec(key, KCDSAKeyFactory.privateKeySpecClass);
					return generatePrivate(spec);
				}
			} else {
				// Keys that are neither KCDSA public nor private keys are rejected. Spec failures
				// during the round trip are rethrown as InvalidKeyException carrying the original
				// message.
				throw new InvalidKeyException("Wrong algorithm type");
			}
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException("Cannot translate key: " + e.getMessage());
		}
	}

	@Override
	protected PrivateKey generatePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof KCDSAPrivateKeySpec) {
				KCDSAPrivateKeySpec ks = (KCDSAPrivateKeySpec) keySpec;
				// The component spec is copied field by field. The PKCS#8 branch hands the encoded
				// bytes to the implementation constructor, and its InvalidKeyException becomes an
				// InvalidKeySpecException.
				return new KCDSAPrivateKeyImpl(ks.getX(), ks.getY(), ks.getP(), ks.getQ(), ks.getG());
			} else if (keySpec instanceof PKCS8EncodedKeySpec) {
				PKCS8EncodedKeySpec encodedKeySpec = (PKCS8EncodedKeySpec) keySpec;
				return new KCDSAPrivateKeyImpl(encodedKeySpec.getEncoded());
			} else {
				throw new InvalidKeySpecException("Inappropriate key specification");
			}

		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
		}
	}

	@Override
	protected KeySpec getKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
		if (key instanceof KCDSAPublicKey) {
			// isAssignableFrom accepts the spec class itself or any subtype of it. A request for
			// KeySpec.class matches neither branch and is rejected.
			if (KCDSAKeyFactory.publicKeySpecClass.isAssignableFrom(keySpec)) {
				KCDSAPublicKey pub = (KCDSAPublicKey) key;
				KCDSAParams params = pub.getParams();
				return new KCDSAPublicKeySpec(pub.getY(), params.getP(), params.getQ(), params.getG());
			} else if (KCDSAKeyFactory.x509SpecClass.isAssignableFrom(keySpec)) {
				return new X509EncodedKeySpec(key.getEncoded());
			} else {
				throw new InvalidKeySpecException("Inappropriate key specification");
			}
		} else if (key instanceof KCDSAPrivateKey) {
			if (KCDSAKeyFactory.privateKeySpecClass.isAssignableFrom(keySpec)) {
				KCDSAPrivateKey pri = (KCDSAPrivateKey) key;
				KCDSAParams params = pri.getParams();
				return new KCDSAPrivateKeySpec(pri.getX(), pri.getY(), params.getP(), params.getQ(), params.getG());
			} else if (KCDSAKeyFactory.pkcs8SpecClass.isAssignableFrom(keySpec)) {
				return new PKCS8EncodedKeySpec(key.getEncoded());
			} else {
				throw new InvalidKeySpecException("Inappropriate key specification");
			}
		} else {
			throw new InvalidKeySpecException("Inappropriate key specification");
		}
	}

	@Override
	protected PublicKey generatePublic(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof KCDSAPublicKeySpec) {
				KCDSAPublicKeySpec ks = (KCDSAPublicKeySpec) keySpec;
				// This mirrors generatePrivate: components or X.509 bytes produce a
				// KCDSAPublicKeyImpl, and any other spec type is rejected.
				return new KCDSAPublicKeyImpl(ks.getY(), ks.getP(), ks.getQ(), ks.getG());
			} else if (keySpec instanceof X509EncodedKeySpec) {
				X509EncodedKeySpec encodedKeySpec = (X509EncodedKeySpec) keySpec;
				return new KCDSAPublicKeyImpl(encodedKeySpec.getEncoded());
			} else {
				throw new InvalidKeySpecException("Inappropriate key specification");
			}
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException("Inappropriate key specification: " + e.getMessage());
		}
	}
}
