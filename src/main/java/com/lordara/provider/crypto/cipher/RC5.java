package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.RC532Engine;
import org.bouncycastle.crypto.params.RC5Parameters;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC5ParameterSpec;

/**
 * RC5-32 block cipher (64-bit blocks), ECB without padding; 12 rounds unless an RC5ParameterSpec
 * gives others.
 */
public class RC5 extends BlockCipherEngine {

	public RC5() {
		super(new RC532Engine());
	}

	protected CipherParameters makeParameters(byte[] key, AlgorithmParameterSpec spec)
			throws InvalidAlgorithmParameterException {
		if (spec instanceof RC5ParameterSpec) {
			RC5ParameterSpec rc5 = (RC5ParameterSpec) spec;
			if (rc5.getWordSize() != 32)
				throw new InvalidAlgorithmParameterException("Only 32-bit words are supported");
			iv = rc5.getIV();
			return new RC5Parameters(key, rc5.getRounds());
		}
		return new RC5Parameters(key, 12);
	}
}
