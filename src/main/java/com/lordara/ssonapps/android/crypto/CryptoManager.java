/*
 * Keeps a single process-wide instance that hands out hashers and string ciphers and computes
 * keyed digests. The HMAC choice lives in a static field, so a setAlgorithm call from any caller
 * changes what every later digest produces. digest keys the MAC with the bytes from
 * CryptoKeyProvider and returns lowercase hex text, or null if any step throws.
 */
package com.lordara.ssonapps.android.crypto;

import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.lordara.ssonapps.android.crypto.impl.SeedCipher;
import com.lordara.ssonapps.android.crypto.impl.Sha256Digest;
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
		// "SHA256" and "MD5" map to internal names, and any other value, including null, falls
		// back to the SHA-256 variant.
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

	/**
	 * The argument becomes the cipher's mode, and encryption works only when it is "SEED128".
	 */
	public StringCipher newCipher(String key) {
		return new SeedCipher(key);
	}

	public String digest(String unencoded) {
		byte[] binDigest = null;
		try {
			reset();
			// HMAC (algorithm) keyed with the SEED cookie key, as hex text
			Mac mac = Mac.getInstance("HMACwithMD5".equals(algorithm) ? "HmacMD5" : "HmacSHA256");
			mac.init(new SecretKeySpec(CryptoKeyProvider.getInstance().getKey(), mac.getAlgorithm()));
			binDigest = Sha256Digest.toHex(mac.doFinal(unencoded.getBytes("UTF-8"))).getBytes();
		} catch (Throwable th) {
			th.printStackTrace();
			return null;
		}
		return new String(binDigest).trim();
	}

}
