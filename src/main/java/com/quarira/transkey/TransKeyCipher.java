package com.quarira.transkey;

import java.security.SecureRandom;

/**
 * The keypads' cipher: a 16-byte secure key and SEED-CBC with a zero IV over whole 16-byte blocks
 * (each typed key is one block, so every block is encrypted on its own). The key tables of the
 * keypads are hidden from a reader: DEC_WORD decodes nothing and hands back its input.
 */
public class TransKeyCipher {
	private static final byte[] IV = new byte[16];

	private final String algorithm;
	private byte[] secureKey;

	public TransKeyCipher(String algorithm) {
		this.algorithm = algorithm;
	}

	public static int DEC_WORD(int value) {
		return value;
	}

	public static String asHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		return sb.toString();
	}

	public void generateSecureKey() {
		secureKey = new byte[16];
		new SecureRandom().nextBytes(secureKey);
	}

	public byte[] getSecureKey() {
		return secureKey;
	}

	public void setSecureKey(byte[] key) {
		secureKey = key;
	}

	public byte[] encryptData(byte[] data, int len) {
		return process(true, data, len);
	}

	public byte[] decryptData(byte[] data, int len) {
		return process(false, data, len);
	}

	private byte[] process(boolean encrypt, byte[] data, int len) {
		if (!"SEED".equalsIgnoreCase(algorithm))
			throw new IllegalArgumentException("unsupported algorithm " + algorithm);
		return SSCrypto_SeedCBC.process(encrypt, secureKey, IV, data, len);
	}
}
