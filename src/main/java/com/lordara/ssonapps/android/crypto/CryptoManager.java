package com.lordara.ssonapps.android.crypto;

import android.util.Log;

import com.lordara.ssonapps.android.crypto.impl.SeedCipher;
import com.lordara.ssonapps.android.crypto.impl.Sha256Hasher;

public class CryptoManager {
	private static String algorithm;
	private static CryptoManager instance;

	private CryptoManager() {
		setAlgorithm("SHA256");
	}

	public static CryptoManager getInstance() {
		if (instance == null)
			instance = new CryptoManager();
		return instance;
	}

	private static void reset() {

	}

	public void setAlgorithm(String alg) {
		if ("SHA256".equals(alg))
			algorithm = "HMACwithSHA256";
		else if ("MD5".equals(alg))
			algorithm = "HMACwithMD5";
		else
			algorithm = "HMACwithSHA256";
		Log.d("CryptoManager", algorithm);
	}

	public Hasher newHasher(String alg) {
		return new Sha256Hasher(alg);
	}

	public StringCipher newCipher(String key) {
		return new SeedCipher(key);
	}

	public String digest(String unencoded) {
		try {
			reset();
		} catch (Throwable th) {
			th.printStackTrace();
			return null;
		}
		byte[] binDigest = null;
		return new String(binDigest).trim();
	}

}
