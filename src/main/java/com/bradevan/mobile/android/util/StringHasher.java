package com.bradevan.mobile.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SHA-256 hashing of device values, and AES (ECB, no padding) for the locally stored ids. The
 * instance's key text is cut or zero-filled to 16 bytes; callers pad the data with ByteUtil.pad.
 */
public final class StringHasher {
	public String key;
	private SecretKeySpec keySpec;

	/**
	 * Upper-case hex SHA-256 of the UTF-8 text.
	 */
	public static String hash(String value) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(HexUtil.toHex(b));
		}
		return sb.toString().toUpperCase();
	}

	public void init() {
		keySpec = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
	}

	public byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		return cipher.doFinal(data);
	}

	/**
	 * Drops the trailing zero bytes that ByteUtil.pad added.
	 */
	public byte[] decrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		byte[] plain = cipher.doFinal(data);
		int len = plain.length;
		while (len > 0 && plain[len - 1] == 0) len--;
		return Arrays.copyOf(plain, len);
	}
}
