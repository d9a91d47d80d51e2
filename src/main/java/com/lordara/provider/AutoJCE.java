package com.lordara.provider;

import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.cryptox.spec.DHPrivateKeySpec;
import com.lordara.cryptox.spec.DHPublicKeySpec;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.RC2ParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

/**
 * Turns javax.crypto specs into their com.lordara.cryptox counterparts, which the provider's
 * engines test for. Specs of this provider, and any others, are returned unchanged.
 */
public class AutoJCE {

	public static AlgorithmParameterSpec toJCEX(AlgorithmParameterSpec spec) {
		if (spec == null || spec.getClass().getName().startsWith("com.lordara."))
			return spec;
		if (spec instanceof javax.crypto.spec.IvParameterSpec)
			return new IvParameterSpec(((javax.crypto.spec.IvParameterSpec) spec).getIV());
		if (spec instanceof javax.crypto.spec.PBEParameterSpec) {
			javax.crypto.spec.PBEParameterSpec p = (javax.crypto.spec.PBEParameterSpec) spec;
			return new PBEParameterSpec(p.getSalt(), p.getIterationCount());
		}
		if (spec instanceof javax.crypto.spec.RC2ParameterSpec) {
			javax.crypto.spec.RC2ParameterSpec p = (javax.crypto.spec.RC2ParameterSpec) spec;
			return p.getIV() == null ? new RC2ParameterSpec(p.getEffectiveKeyBits())
					: new RC2ParameterSpec(p.getEffectiveKeyBits(), p.getIV());
		}
		if (spec instanceof javax.crypto.spec.DHParameterSpec) {
			javax.crypto.spec.DHParameterSpec p = (javax.crypto.spec.DHParameterSpec) spec;
			return new DHParameterSpec(p.getP(), p.getG(), p.getL());
		}
		return spec;
	}

	public static KeySpec toJCEX(KeySpec spec) {
		if (spec == null || spec.getClass().getName().startsWith("com.lordara."))
			return spec;
		if (spec instanceof javax.crypto.spec.SecretKeySpec) {
			javax.crypto.spec.SecretKeySpec s = (javax.crypto.spec.SecretKeySpec) spec;
			return new SecretKeySpec(s.getEncoded(), s.getAlgorithm());
		}
		if (spec instanceof javax.crypto.spec.PBEKeySpec)
			return new PBEKeySpec(((javax.crypto.spec.PBEKeySpec) spec).getPassword());
		if (spec instanceof javax.crypto.spec.DHPrivateKeySpec) {
			javax.crypto.spec.DHPrivateKeySpec s = (javax.crypto.spec.DHPrivateKeySpec) spec;
			return new DHPrivateKeySpec(s.getX(), s.getP(), s.getG());
		}
		if (spec instanceof javax.crypto.spec.DHPublicKeySpec) {
			javax.crypto.spec.DHPublicKeySpec s = (javax.crypto.spec.DHPublicKeySpec) spec;
			return new DHPublicKeySpec(s.getY(), s.getP(), s.getG());
		}
		return spec;
	}
}
