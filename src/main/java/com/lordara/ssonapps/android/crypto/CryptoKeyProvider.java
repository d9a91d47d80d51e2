package com.lordara.ssonapps.android.crypto;

import java.security.SecureRandom;

/**
 * SEED 쿠키 암호화의 키와 IV (각 16바이트). 키는 공개된 곳이 없어 프로세스마다 한 번 난수로 만든다.
 */
public class CryptoKeyProvider {

	private static CryptoKeyProvider instance;

	private final byte[] key = new byte[16];
	private final byte[] iv = new byte[16];

	private CryptoKeyProvider() {
		SecureRandom random = new SecureRandom();
		random.nextBytes(key);
		random.nextBytes(iv);
	}

	public static synchronized CryptoKeyProvider getInstance() {
		if (instance == null)
			instance = new CryptoKeyProvider();
		return instance;
	}

	public byte[] getKey() {
		return key.clone();
	}

	public byte[] getIv() {
		return iv.clone();
	}
}
