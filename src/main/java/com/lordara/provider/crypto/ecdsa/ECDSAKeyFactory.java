package com.lordara.provider.crypto.ecdsa;

import com.lordara.cryptox.KeyFactorySpi;
import com.lordara.provider.crypto.interfaces.ECDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.ECDSAPublicKey;
import com.lordara.provider.crypto.spec.ECDSA_Fp_ParameterSpec;
import com.lordara.provider.crypto.spec.ECDSA_Fp_PrivateKeySpec;
import com.lordara.provider.crypto.spec.ECDSA_Fp_PublicKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * ECDSA key factory: PKCS#8 and X.509 encodings, and the prime-field key specs.
 */
public class ECDSAKeyFactory extends KeyFactorySpi {

	protected PrivateKey generatePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof PKCS8EncodedKeySpec)
				return new ECDSA_Fp_PrivateKeyImpl(((PKCS8EncodedKeySpec) keySpec).getEncoded());
			if (keySpec instanceof ECDSA_Fp_PrivateKeySpec) {
				ECDSA_Fp_PrivateKeySpec s = (ECDSA_Fp_PrivateKeySpec) keySpec;
				return new ECDSA_Fp_PrivateKeyImpl(s.getD(), s.getPrime(), s.getA(), s.getB(), s.getGx(), s.getGy(),
						s.getOrder());
			}
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException(e.toString());
		}
		throw new InvalidKeySpecException("Unsupported key spec " + keySpec);
	}

	protected PublicKey generatePublic(KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof X509EncodedKeySpec)
				return new ECDSA_Fp_PublicKeyImpl(((X509EncodedKeySpec) keySpec).getEncoded());
			if (keySpec instanceof ECDSA_Fp_PublicKeySpec) {
				ECDSA_Fp_PublicKeySpec s = (ECDSA_Fp_PublicKeySpec) keySpec;
				return new ECDSA_Fp_PublicKeyImpl(s.getX(), s.getY(), s.getPrime(), s.getA(), s.getB(), s.getGx(),
						s.getGy(), s.getOrder());
			}
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException(e.toString());
		}
		throw new InvalidKeySpecException("Unsupported key spec " + keySpec);
	}

	protected KeySpec getKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
		if (key instanceof ECDSAPrivateKey && keySpec.isAssignableFrom(PKCS8EncodedKeySpec.class))
			return new PKCS8EncodedKeySpec(key.getEncoded());
		if (key instanceof ECDSAPublicKey && keySpec.isAssignableFrom(X509EncodedKeySpec.class))
			return new X509EncodedKeySpec(key.getEncoded());
		if (key instanceof ECDSAPrivateKey && keySpec.isAssignableFrom(ECDSA_Fp_PrivateKeySpec.class)) {
			ECDSA_Fp_ParameterSpec p = (ECDSA_Fp_ParameterSpec) ((ECDSAPrivateKey) key).getParams();
			return new ECDSA_Fp_PrivateKeySpec(((ECDSAPrivateKey) key).getD(), p.getPrime(), p.getA(), p.getB(),
					p.getGx(), p.getGy(), p.getOrder());
		}
		if (key instanceof ECDSAPublicKey && keySpec.isAssignableFrom(ECDSA_Fp_PublicKeySpec.class)) {
			ECDSA_Fp_ParameterSpec p = (ECDSA_Fp_ParameterSpec) ((ECDSAPublicKey) key).getParams();
			return new ECDSA_Fp_PublicKeySpec(((ECDSAPublicKey) key).getX(), ((ECDSAPublicKey) key).getY(),
					p.getPrime(), p.getA(), p.getB(), p.getGx(), p.getGy(), p.getOrder());
		}
		throw new InvalidKeySpecException("Unsupported key spec " + keySpec);
	}

	protected Key translateKey(Key key) throws InvalidKeyException {
		if (key instanceof ECDSA_Fp_PrivateKeyImpl || key instanceof ECDSA_Fp_PublicKeyImpl)
			return key;
		if (key instanceof PrivateKey && "PKCS#8".equals(key.getFormat()))
			return new ECDSA_Fp_PrivateKeyImpl(key.getEncoded());
		if (key instanceof PublicKey && "X.509".equals(key.getFormat()))
			return new ECDSA_Fp_PublicKeyImpl(key.getEncoded());
		throw new InvalidKeyException("Not an ECDSA key");
	}
}
