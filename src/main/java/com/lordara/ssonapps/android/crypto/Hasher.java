package com.lordara.ssonapps.android.crypto;

public abstract interface Hasher {

	/**
	 * One-way hash function.
	 *
	 * @param data
	 *            Data string to hash
	 * @return hashed string
	 */
	public abstract String hash(String data);

}
