package com.lordara.provider.crypto.dsa;

import com.lordara.cryptox.KeyFactorySpi;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * DSA key factory: PKCS#8 and X.509 encodings, and DSA key specs.
 */
public class DSAKeyFactory extends KeyFactorySpi {

	protected PrivateKey generatePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof PKCS8EncodedKeySpec)
				return new DSAPrivateKeyImpl(((PKCS8EncodedKeySpec) keySpec).getEncoded());
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException(e.toString());
		}
		if (keySpec instanceof DSAPrivateKeySpec) {
			DSAPrivateKeySpec s = (DSAPrivateKeySpec) keySpec;
			return new DSAPrivateKeyImpl(s.getX(), s.getP(), s.getQ(), s.getG());
		}
		throw new InvalidKeySpecException("Unsupported key spec " + keySpec);
	}

	protected PublicKey generatePublic(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof X509EncodedKeySpec)
				return new DSAPublicKeyImpl(((X509EncodedKeySpec) keySpec).getEncoded());
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException(e.toString());
		}
		if (keySpec instanceof DSAPublicKeySpec) {
			DSAPublicKeySpec s = (DSAPublicKeySpec) keySpec;
			return new DSAPublicKeyImpl(s.getY(), s.getP(), s.getQ(), s.getG());
		}
		throw new InvalidKeySpecException("Unsupported key spec " + keySpec);
	}

	protected KeySpec getKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
		if (key instanceof DSAPrivateKey) {
			DSAParams p = ((DSAPrivateKey) key).getParams();
			if (keySpec.isAssignableFrom(DSAPrivateKeySpec.class))
				return new DSAPrivateKeySpec(((DSAPrivateKey) key).getX(), p.getP(), p.getQ(), p.getG());
			if (keySpec.isAssignableFrom(PKCS8EncodedKeySpec.class))
				return new PKCS8EncodedKeySpec(key.getEncoded());
		} else if (key instanceof DSAPublicKey) {
			DSAParams p = ((DSAPublicKey) key).getParams();
			if (keySpec.isAssignableFrom(DSAPublicKeySpec.class))
				return new DSAPublicKeySpec(((DSAPublicKey) key).getY(), p.getP(), p.getQ(), p.getG());
			if (keySpec.isAssignableFrom(X509EncodedKeySpec.class))
				return new X509EncodedKeySpec(key.getEncoded());
		}
		throw new InvalidKeySpecException("Unsupported key spec " + keySpec);
	}

	protected Key translateKey(Key key) throws InvalidKeyException {
		if (key instanceof DSAPrivateKeyImpl || key instanceof DSAPublicKeyImpl)
			return key;
		if (key instanceof DSAPrivateKey)
			return new DSAPrivateKeyImpl(key.getEncoded());
		if (key instanceof DSAPublicKey)
			return new DSAPublicKeyImpl(key.getEncoded());
		throw new InvalidKeyException("Not a DSA key");
	}
}
