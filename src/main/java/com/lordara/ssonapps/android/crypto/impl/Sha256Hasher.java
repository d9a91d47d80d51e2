/*
 * Wraps Sha256Digest as a Hasher. hash returns the 64-character lowercase hex SHA-256 of the
 * input's default-charset bytes, but only when the mode is exactly "SHA256"; any other mode
 * returns null.
 */
package com.lordara.ssonapps.android.crypto.impl;

import com.lordara.ssonapps.android.crypto.Hasher;

public class Sha256Hasher implements Hasher {

	private String algorithm = null;

	public Sha256Hasher(String mode) {
		setAlgorithm(mode);
	}

	private String computeDigestHex(String input) {
		Sha256Digest sha256 = new Sha256Digest();
		byte[] data = input.getBytes();
		sha256.update(data, 0, data.length);
		byte[] encoded = sha256.finishDigest();

		return Sha256Digest.toHex(encoded);
	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	@Override
	public String hash(String data) {
		if ("SHA256".equals(this.algorithm))
			return computeDigestHex(data);
		return null;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
}
