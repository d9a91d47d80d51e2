/*
 * Encrypts and decrypts strings with SEED, using the shared key and IV from CryptoKeyProvider and
 * converting ciphertext to and from hex text. The mode given at construction gates both
 * directions: unless it is exactly "SEED128", encrypt and decrypt return null. SeedEngine reports
 * errors by returning a one-element array holding a code, which the helpers check and log. Any
 * exception is printed and yields null.
 */
package com.lordara.ssonapps.android.crypto.impl;

import android.util.Log;

import com.lordara.ssonapps.android.crypto.CryptoKeyProvider;
import com.lordara.ssonapps.android.crypto.StringCipher;

public class SeedCipher implements StringCipher {

	private String algorithm = null;

	public SeedCipher(String mode) {
		setAlgorithm(mode);
	}

	private String encryptHex(String str) {
		SeedEngine sEng = new SeedEngine();
		CryptoKeyProvider ckp = CryptoKeyProvider.getInstance();
		String result = null;
		try {
			byte[] key = ckp.getKey();
			int[] seedRK = null;
			seedRK = SeedEngine.makeRoundKeys(key);

			// Code 96 marks a wrong key size. It is only logged, and encryption still proceeds.
			if ((seedRK[0] == 96) && (seedRK.length == 1)) {
				Log.d(getClass().getSimpleName(),"SEED_KEY_SIZE_ERROR(16Byte) : Key Size is Long or Short");
			}

			// getBytes uses the platform default charset, and decryptHex rebuilds the string with
			// the same charset.
			byte[] pbszData = str.getBytes();
			byte[] ivec = ckp.getIv();

			byte[] pbszChiper = sEng.encrypt(pbszData, seedRK, ivec, 1);

			// Codes 112 and 113 report an IV size error and a data length error respectively, and
			// both end in null.
			if ((pbszChiper[0] == 112) && (pbszChiper.length == 1)) {
				Log.d(getClass().getSimpleName(),"SEED_IV_SIZE_ERROR(16Byte) : IV Size is Long or Short");
				return null;
			}

			if ((pbszChiper[0] == 113) && (pbszChiper.length == 1)) {
				Log.d(getClass().getSimpleName(),"SEED_ORGDATA_ERROR(16Byte) : Org Data Size is not sixteen times(16 block size)");

				return null;
			}

			result = SeedEngine.toHex(pbszChiper);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String decryptHex(String str) {
		SeedEngine sEng = new SeedEngine();
		CryptoKeyProvider ckp = CryptoKeyProvider.getInstance();
		String result = null;
		try {
			byte[] key = ckp.getKey();
			int[] seedRK = null;
			seedRK = SeedEngine.makeRoundKeys(key);

			if ((seedRK[0] == 96) && (seedRK.length == 1)) {
				Log.d(getClass().getSimpleName(),"SEED_KEY_SIZE_ERROR(16Byte) : Key Size is Long or Short");
			}

			byte[] pbszED = SeedEngine.fromHex(str);
			byte[] ivec = ckp.getIv();

			byte[] pbszMsg = sEng.decrypt(pbszED, seedRK, ivec, 1);
			// A single byte equal to (byte) 128 signals bad padding, so no plaintext is returned.
			if ((pbszMsg[0] == (byte) 128) && (pbszMsg.length == 1)) {
				Log.d(getClass().getSimpleName(),"SEED_PKCS5PADDING_ERROR : Padding Data is Wrong");

				return null;
			}
			result = new String(pbszMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getAlgorithm() {
		return this.algorithm;
	}

	@Override
	public String encrypt(String data) {
		if ("SEED128".equals(this.algorithm))
			return encryptHex(data);
		return null;
	}

	@Override
	public String decrypt(String data) {
		if ("SEED128".equals(this.algorithm))
			return decryptHex(data);
		return null;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
}
