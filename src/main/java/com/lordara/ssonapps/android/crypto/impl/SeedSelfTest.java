/*
 * Runs a console round trip of the SEED code. It builds round keys from a fixed 16-byte key,
 * encrypts a 10-byte string with a fixed IV, prints the result raw and as hex, then decrypts it
 * and prints that back. It then repeats the round trip through SeedCipher in "SEED128" mode, which
 * uses CryptoKeyProvider's key and IV instead of the fixed ones. Error codes are only printed, and
 * each step continues regardless.
 */
package com.lordara.ssonapps.android.crypto.impl;

public class SeedSelfTest {

	public static void main(String[] args) {
		SeedEngine sEng = new SeedEngine();
		int[] seedRK = null;
		byte[] key = "1234567890123456".getBytes();
		seedRK = SeedEngine.makeRoundKeys(key);
		if ((seedRK[0] == 96) && (seedRK.length == 1)) {
			System.out.println("SEED_KEY_SIZE_ERROR(16Byte) : Key Size is Long or Short");
		}

		String data = "1234567890";
		byte[] pbszData = data.getBytes();
		byte[] ivec = "1234567890123456".getBytes();

		byte[] pbszChiper = sEng.encrypt(pbszData, seedRK, ivec, 0);

		if ((pbszChiper[0] == 112) && (pbszChiper.length == 1)) {
			System.out.println("SEED_IV_SIZE_ERROR(16Byte) : IV Size is Long or Short");
		}

		if ((pbszChiper[0] == 113) && (pbszChiper.length == 1)) {
			System.out.println("SEED_ORGDATA_ERROR(16Byte) : Org Data Size is not sixteen times(16 block size)");
		}
		System.out.println("Encrypt Text : " + new String(pbszChiper));
		System.out.println("Encrypt(Hex): " + SeedEngine.toHex(pbszChiper));

		byte[] pbszMsg = sEng.decrypt(pbszChiper, seedRK, ivec, 0);
		if ((pbszMsg[0] == (byte) 128) && (pbszMsg.length == 1)) {
			System.out.println("SEED_PKCS5PADDING_ERROR : Padding Data is Wrong");
		}
		System.out.println("Decrypt(Hex): " + SeedEngine.toHex(pbszMsg));
		System.out.println("Decrypt Text : " + new String(pbszMsg));

		SeedCipher sCipher = new SeedCipher("SEED128");
		String str = sCipher.encrypt("1234567890");
		System.out.println(str);
		str = sCipher.decrypt(str);
		System.out.println(str);
	}
}
