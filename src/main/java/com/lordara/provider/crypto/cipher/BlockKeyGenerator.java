package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.KeyGeneratorSpi;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Key generator of a symmetric cipher: random key bytes, made into keys by the cipher's factory.
 * Without a given random source, the provider's HASHDRBGSHA256 is used.
 */
public class BlockKeyGenerator extends KeyGeneratorSpi {
	private final BlockKeyFactory factory;
	private int keyLength;
	private SecureRandom random;

	protected BlockKeyGenerator(BlockKeyFactory factory, int keyLength) {
		this.factory = factory;
		this.keyLength = keyLength;
	}

	protected javax.crypto.SecretKey generateKey() {
		if (random == null) {
			try {
				random = SecureRandom.getInstance("HASHDRBGSHA256", LordaraProvider.NAME);
			} catch (Exception e) {
				random = new SecureRandom();
			}
		}
		byte[] key = new byte[keyLength];
		random.nextBytes(key);
		return factory.makeKey(key);
	}

	protected void initWithSize(int keysize, SecureRandom random) {
		this.keyLength = keysize / 8;
		this.random = random;
	}

	protected void initRandom(SecureRandom random) {
		this.random = random;
	}

	protected void initWithParams(AlgorithmParameterSpec param, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException("No parameters are used");
	}
}
