package com.lordara.provider.crypto.cipher;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.RC5ParameterSpec;

/**
 * RC5 parameters: the IV, with the RC5-32/12 spec the RC5 cipher uses by default.
 */
public class RC5Parameters extends IvParameters {

	protected AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		if (paramSpec.isAssignableFrom(RC5ParameterSpec.class))
			return new RC5ParameterSpec(16, 12, 32, iv);
		return super.getParameterSpec(paramSpec);
	}

	protected void initFromSpec(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (paramSpec instanceof RC5ParameterSpec)
			iv = ((RC5ParameterSpec) paramSpec).getIV();
		else
			super.initFromSpec(paramSpec);
	}
}
