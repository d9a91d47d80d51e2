package com.priretec.ks;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;

/**
 * RSA 공개키 (n, e: 32비트 단어 배열).
 */
public class KSPkcs1PublicKey {
	public int[] n;
	public int[] e;

	/** DER RSAPublicKey (인증서 SubjectPublicKeyInfo의 BIT STRING 내용). */
	public KSPkcs1PublicKey(byte[] der) throws KSException {
		try {
			RSAPublicKey key = RSAPublicKey.getInstance(der);
			n = KSPkcs1.toWords(key.getModulus(), (key.getModulus().bitLength() + 31) / 32);
			e = KSPkcs1.toWords(key.getPublicExponent(), (key.getPublicExponent().bitLength() + 31) / 32);
		} catch (RuntimeException ex) {
			throw new KSException("KSPkcs1PublicKey error : invalid RSA public key");
		}
	}
}
