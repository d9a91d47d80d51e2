package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.params.RC2Parameters;

import java.security.spec.AlgorithmParameterSpec;

/**
 * RC2 block cipher, ECB without padding. The effective key bits come from an RC2ParameterSpec,
 * else they are the key length.
 */
public class RC2 extends BlockCipherEngine {

	public RC2() {
		super(new RC2Engine());
	}

	protected CipherParameters makeParameters(byte[] key, AlgorithmParameterSpec spec) {
		if (spec instanceof javax.crypto.spec.RC2ParameterSpec)
			return new RC2Parameters(key, ((javax.crypto.spec.RC2ParameterSpec) spec).getEffectiveKeyBits());
		return new RC2Parameters(key, key.length * 8);
	}
}
