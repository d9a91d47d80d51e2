package com.priretec.ks;

import java.math.BigInteger;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

/**
 * RSA 개인키 (CRT 값 포함, 32비트 단어 배열). p, q, dP, dQ, qInv는 n의 절반 길이로 맞춘다.
 */
public class KSPkcs1PrivateKey {
	public int[] n, e, d, p, q, dP, dQ, qInv;

	public KSPkcs1PrivateKey() {
	}

	public KSPkcs1PrivateKey(byte[] der) throws KSException {
		getKeyFromDer(der);
	}

	/** DER RSAPrivateKey (PKCS#1). */
	public void getKeyFromDer(byte[] der) throws KSException {
		RSAPrivateKey key;
		try {
			key = RSAPrivateKey.getInstance(der);
		} catch (RuntimeException ex) {
			throw new KSException("KSPkcs1PrivateKey error : invalid RSA private key");
		}
		int words = (key.getModulus().bitLength() + 31) / 32;
		n = KSPkcs1.toWords(key.getModulus(), words);
		e = KSPkcs1.toWords(key.getPublicExponent(), (key.getPublicExponent().bitLength() + 31) / 32);
		d = KSPkcs1.toWords(key.getPrivateExponent(), words);
		p = KSPkcs1.toWords(key.getPrime1(), words / 2);
		q = KSPkcs1.toWords(key.getPrime2(), words / 2);
		dP = KSPkcs1.toWords(key.getExponent1(), words / 2);
		dQ = KSPkcs1.toWords(key.getExponent2(), words / 2);
		qInv = KSPkcs1.toWords(key.getCoefficient(), words / 2);
	}

	BigInteger decrypt(BigInteger c) {
		BigInteger bp = KSPkcs1.toBig(p), bq = KSPkcs1.toBig(q);
		BigInteger m1 = c.modPow(KSPkcs1.toBig(dP), bp), m2 = c.modPow(KSPkcs1.toBig(dQ), bq);
		BigInteger h = KSPkcs1.toBig(qInv).multiply(m1.subtract(m2)).mod(bp);
		return m2.add(h.multiply(bq));
	}
}
