package com.lordara.cryptox;

/**
 * This class defines the <i>Service Provider Interface</i> (<b>SPI</b>)
 * for a random number generator (RNG).
 * All the abstract methods in this class must be implemented by each
 * cryptographic service provider who wishes to supply the implementation
 * of a random number generator. Each engine method runs the KSX self-test
 * check before delegating to the corresponding abstract method.
 */
public abstract class SecureRandomSpi extends java.security.SecureRandomSpi {
	/**
	 * Returns the given number of seed bytes.
	 *
	 * @param numBytes the number of seed bytes to generate.
	 *
	 * @return the seed bytes.
	 */
	protected abstract byte[] generateSeed(int numBytes);

	/**
	 * Fills the given array with random bytes.
	 *
	 * @param bytes the array to be filled in with random bytes.
	 */
	protected abstract void fillRandomBytes(byte[] bytes);

	/**
	 * Reseeds this random object and it adds the given bytes to 
	 * the random seed material.
	 *
	 * @param seed the given bytes that used to add seed material
	 *
	 */
	protected abstract void setSeed(byte[] seed);

	/**
	 * Returns the given number of seed bytes.
	 *
	 * @param size the number of seed bytes to generate.
	 *
	 * @return the seed bytes.
	 *
	 * @see com.lordara.cryptox.SecureRandomSpi#generateSeed(int)
	 */
	protected byte[] engineGenerateSeed(int size) {
		// The self-test check runs on every call before the subclass method, so anything it throws
		// stops the call before any seed bytes are produced.
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		return generateSeed(size);
	}

	/**
	 * Fills the given array with random bytes.
	 *
	 * @param bytes the array to be filled in with random bytes.
	 * 
	 * @see com.lordara.cryptox.SecureRandomSpi#fillRandomBytes(byte[])
	 */
	protected void engineNextBytes(byte[] bytes) {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		// java.security.SecureRandom calls this engine method. Subclasses implement fillRandomBytes,
		// which fills the caller's array in place.
		fillRandomBytes(bytes);
	}

	/**
	 * Reseeds this random object and it adds the given bytes to 
	 * the random seed material.
	 *
	 * @param seed the given bytes that used to add seed material
	 *
	 * @see com.lordara.cryptox.SecureRandomSpi#setSeed(byte[])
	 */
	protected void engineSetSeed(byte[] seed) {
		com.lordara.provider.crypto.SelfTest.checkKSXRunnable();
		// Reseeding is gated by the same check, so a failed check leaves the seed material
		// unchanged.
		setSeed(seed);
	}
}
