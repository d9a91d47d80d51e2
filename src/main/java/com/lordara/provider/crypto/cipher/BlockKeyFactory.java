package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.spec.AriaKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Secret key factory of a symmetric cipher: turns raw key specs into the cipher's key objects
 * and back.
 */
public abstract class BlockKeyFactory extends SecretKeyFactorySpi {
	private final String algorithm;

	protected BlockKeyFactory(String algorithm) {
		this.algorithm = algorithm;
	}

	protected abstract com.lordara.cryptox.SecretKey makeKey(byte[] key);

	protected com.lordara.cryptox.SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		byte[] key;
		if (keySpec instanceof javax.crypto.spec.SecretKeySpec)
			key = ((javax.crypto.spec.SecretKeySpec) keySpec).getEncoded();
		else if (keySpec instanceof DESKeySpec)
			key = ((DESKeySpec) keySpec).getKey();
		else if (keySpec instanceof DESedeKeySpec)
			key = Arrays.copyOf(((DESedeKeySpec) keySpec).getKey(), 24);
		else if (keySpec instanceof AriaKeySpec)
			key = ((AriaKeySpec) keySpec).getKey();
		else
			throw new InvalidKeySpecException("Unsupported key spec for " + algorithm + ": " + keySpec);
		return makeKey(key);
	}

	protected javax.crypto.SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		return generateSecret(keySpec);
	}

	protected KeySpec engineGetKeySpec(javax.crypto.SecretKey key, Class keySpecClass)
			throws InvalidKeySpecException {
		try {
			if (keySpecClass.isAssignableFrom(SecretKeySpec.class))
				return new SecretKeySpec(key.getEncoded(), algorithm);
			if (keySpecClass.isAssignableFrom(DESKeySpec.class))
				return new DESKeySpec(key.getEncoded());
			if (keySpecClass.isAssignableFrom(DESedeKeySpec.class))
				return new DESedeKeySpec(key.getEncoded());
		} catch (InvalidKeyException e) {
			throw new InvalidKeySpecException(e.toString());
		}
		throw new InvalidKeySpecException("Unsupported key spec class " + keySpecClass);
	}

	protected com.lordara.cryptox.SecretKey translateKey(com.lordara.cryptox.SecretKey key) throws InvalidKeyException {
		return makeKey(key.getEncoded());
	}

	protected javax.crypto.SecretKey engineTranslateKey(javax.crypto.SecretKey key) throws InvalidKeyException {
		return makeKey(key.getEncoded());
	}
}
