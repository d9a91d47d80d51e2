package com.lordara.provider.pkcs.pkcs5;

/**
 * A password-based key derivation function of PKCS#5.
 */
public abstract class PBKDF {
	protected byte[] password;
	protected byte[] salt;
	protected int iterationCount;
	protected int keyLength;

	public PBKDF() {
	}

	public void setKey(PBEKey key) {
		password = key.getEncoded();
	}

	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt == null ? new byte[0] : (byte[]) salt.clone();
	}

	public void setIterationCount(int iterationCount) {
		this.iterationCount = iterationCount;
	}

	/**
	 * Returns the derived key.
	 */
	public abstract byte[] process();
}
