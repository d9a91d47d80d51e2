package com.selvetra.ks;

import javax.crypto.Cipher;

/**
 * PKCS#1 RSA 연산.
 */
public class KSPkcs1 {

	public byte[] RsaesPkcs1V15Encrypt(KSPkcs1PublicKey publicKey, byte[] data) throws KSException {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey.key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new KSException("RSA encryption failed: " + e.getMessage());
		}
	}
}
