/*
 * Builds HMACKey objects from key specs or other secret keys, and turns an HMACKey back into a
 * spec. Every path copies only the encoded bytes into a new HMACKey, so the source's algorithm
 * name is not checked. engineGenerateSecret delegates to generateSecret, and engineGetKeySpec
 * caches the two spec classes it compares against in static fields.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.HMACKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class HMACKeyFactory extends SecretKeyFactorySpi
{

    @Override
    protected SecretKey translateKey(SecretKey input)
    {
        return new HMACKey(input.getEncoded());
    }

    @Override
    protected SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException{
    	// Three spec types are accepted; any other, including null, ends in
    	// InvalidKeySpecException.
    	if (keySpec instanceof com.lordara.provider.crypto.spec.HMACKeySpec)
			return new HMACKey(((com.lordara.provider.crypto.spec.HMACKeySpec)keySpec).getKey());
		else if (keySpec instanceof com.lordara.cryptox.spec.SecretKeySpec)
			return new HMACKey(((com.lordara.cryptox.spec.SecretKeySpec)keySpec).getEncoded());
		else if (keySpec instanceof javax.crypto.spec.SecretKeySpec) {
			// A JCE spec is first converted through AutoJCE into the provider's own SecretKeySpec
			// before its bytes are taken.
			com.lordara.cryptox.spec.SecretKeySpec spec = (SecretKeySpec) AutoJCE.toJCEX((javax.crypto.spec.SecretKeySpec) keySpec);
			return new HMACKey(spec.getEncoded());
		}
		else
			throw new InvalidKeySpecException("unknown keySpec");
    }

    @Override
    protected javax.crypto.SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException{
    	return generateSecret(keySpec);
    }

	@Override
	protected KeySpec engineGetKeySpec(javax.crypto.SecretKey key, Class keySpec) throws InvalidKeySpecException {
		if (key instanceof HMACKey) {
			// Matches when the requested class is the cryptox SecretKeySpec or a subclass of it.
			// It is checked before HMACKeySpec, so it wins if both match.
			if((secretKeySpecClass == null
					? (secretKeySpecClass = classForName("com.lordara.cryptox.spec.SecretKeySpec"))
					: secretKeySpecClass).isAssignableFrom(keySpec))
				return new com.lordara.cryptox.spec.SecretKeySpec(key.getEncoded(), "HMAC");
			else if ((hmacKeySpecClass == null
					? (hmacKeySpecClass = classForName("com.lordara.provider.crypto.spec.HMACKeySpec"))
					: hmacKeySpecClass).isAssignableFrom(keySpec))
			{
				try {
					return new HMACKeySpec(key.getEncoded());
				} catch (InvalidKeyException e) {
					throw new InvalidKeySpecException(e.toString());
				}
			}
		}
		// Reached for keys other than HMACKey and for requested classes matching neither spec.
		throw new InvalidKeySpecException("Only HMACKey can be translated.");
	}

	@Override
	protected javax.crypto.SecretKey engineTranslateKey(javax.crypto.SecretKey key) {
		return new HMACKey(key.getEncoded());
	}

	// loads a class by name; a missing class is reported as NoClassDefFoundError
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * These stay null until engineGetKeySpec first needs them.
	 */
	static Class secretKeySpecClass;
	static Class hmacKeySpecClass;
}
