/*
 * Produces PBE algorithm parameters for this provider. The size-based init stores a salt length
 * and a random source and leaves the salt and count unset. The spec-based init copies a fixed salt
 * and count from a PBEParameterSpec instead. engineGenerateParameters fills any unset value with
 * random data and returns an AlgorithmParameters object from this provider initialized with the
 * result.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * PBE algorithm parameter generator.
 * 
 */
public class PBEParameterGenerator extends AlgorithmParameterGeneratorSpi {
	
	private SecureRandom random;
	private int saltLength;
	private byte[] salt;
	private int iterationCount;

	/**
	 * Create a default generator.
	 */
	public PBEParameterGenerator() {}
	
	protected AlgorithmParameters engineGenerateParameters() {

		byte[] salt = this.salt;
		if (salt == null) {
			salt = new byte[saltLength];
			random.nextBytes(salt);
		}

		int iterationCount = this.iterationCount;
		// A zero count means none was supplied, so one is drawn. For example, nextInt -7500
		// becomes 7500, and 7500 % 3000 = 1500, which is kept; 3500 gives 500, which is raised to
		// 1500.
		if (iterationCount == 0) {
			// random iteration count in the range 1000..2999
			int tmp = random.nextInt();
			iterationCount = tmp;
			if (tmp < 0)
				iterationCount = 0 - tmp;
			tmp = iterationCount;
			int tmp2 = tmp % 3000;
			iterationCount = tmp2;
			if (tmp2 < 1000)
				iterationCount += 1000;
		}
		
		try {
			AlgorithmParameters angp = AlgorithmParameters.getInstance(
					"PBE", LordaraProvider.NAME);
			angp.init(new PBEParameterSpec(salt, iterationCount));
			return angp;
		}
		catch (NoSuchAlgorithmException e) {
			// Any failure while building the parameters is turned into an unchecked
			// RuntimeException.
			throw new RuntimeException("No PBE algorithm parameter supported");
		}
		catch (Exception f) {
			throw new RuntimeException("A rude exception has occered.");
		}
		
	}

	protected void engineInit(int size, SecureRandom random) {
		this.random = random;
		saltLength = size;
		salt = null;
		iterationCount = 0;
	}

	protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		// The spec path leaves saltLength as it was, because a spec always supplies its own salt.
		if (spec instanceof PBEParameterSpec == false)
			throw new InvalidAlgorithmParameterException("Not an "
					+ "PBEParameterSpec");
		this.random = random;
		PBEParameterSpec p = (PBEParameterSpec) spec;
		salt = p.getSalt();
		iterationCount = p.getIterationCount();
	}

}
