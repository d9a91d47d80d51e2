package com.priretec.ks;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

import com.priretec.common.KSHex;

/**
 * PKCS#1 v1.5 인코딩(EMSA 서명, EME 암호화)과 RSA 연산. 큰 수는 32비트 단어 배열(상위 단어 먼저)로 주고받는다.
 */
public class KSPkcs1 {
	private static final byte[] SHA1_PREFIX = KSHex.decode("3021300906052b0e03021a05000414");
	private static final byte[] SHA256_PREFIX = KSHex.decode("3031300d060960864801650304020105000420");
	private static final SecureRandom random = new SecureRandom();

	/** 단어 배열을 len 바이트의 빅엔디언 바이트열로 (앞을 0으로 채우거나 앞을 잘라낸다). */
	public static byte[] I2OSP(int[] words, int len) {
		byte[] all = new byte[words.length * 4];
		for (int i = 0; i < words.length; i++) {
			all[4 * i] = (byte) (words[i] >>> 24);
			all[4 * i + 1] = (byte) (words[i] >>> 16);
			all[4 * i + 2] = (byte) (words[i] >>> 8);
			all[4 * i + 3] = (byte) words[i];
		}
		byte[] out = new byte[len];
		if (len >= all.length)
			System.arraycopy(all, 0, out, len - all.length, all.length);
		else
			System.arraycopy(all, all.length - len, out, 0, len);
		return out;
	}

	static int[] toWords(BigInteger value, int words) {
		byte[] b = value.toByteArray();
		byte[] padded = new byte[words * 4];
		int n = Math.min(b.length, padded.length);
		System.arraycopy(b, b.length - n, padded, padded.length - n, n);
		int[] out = new int[words];
		for (int i = 0; i < words; i++)
			out[i] = (padded[4 * i] & 0xFF) << 24 | (padded[4 * i + 1] & 0xFF) << 16 | (padded[4 * i + 2] & 0xFF) << 8
					| (padded[4 * i + 3] & 0xFF);
		return out;
	}

	static BigInteger toBig(int[] words) {
		return new BigInteger(1, I2OSP(words, words.length * 4));
	}

	/** emLen 바이트: 01 FF..FF 00 DigestInfo(H(M)). 해시는 KSPkcs7의 설정(기본 SHA-256, setHashAlgSha1 후 SHA-1). */
	public byte[] EmsaPkcs1V15Encode(byte[] m, int emLen) throws KSException {
		byte[] prefix = KSPkcs7.hashSha1 ? SHA1_PREFIX : SHA256_PREFIX;
		byte[] hash;
		try {
			hash = MessageDigest.getInstance(KSPkcs7.hashSha1 ? "SHA-1" : "SHA-256").digest(m);
		} catch (Exception e) {
			throw new KSException("EmsaPkcs1V15Encode error : " + e.getMessage());
		}
		int tLen = prefix.length + hash.length;
		if (emLen < tLen + 10)
			throw new KSException("EmsaPkcs1V15Encode error : intended encoded message length too short");
		byte[] em = new byte[emLen];
		em[0] = 0x01;
		for (int i = 1; i < emLen - tLen - 1; i++)
			em[i] = (byte) 0xFF;
		System.arraycopy(prefix, 0, em, emLen - tLen, prefix.length);
		System.arraycopy(hash, 0, em, emLen - hash.length, hash.length);
		return em;
	}

	/** emLen 바이트: 02 PS(0이 아닌 난수) 00 M. */
	public byte[] EmePkcs1V15Encode(byte[] m, int emLen) throws KSException {
		int psLen = emLen - m.length - 2;
		if (psLen < 8)
			throw new KSException("EmePkcs1V15Encode error : message too long");
		byte[] em = new byte[emLen];
		em[0] = 0x02;
		for (int i = 1; i <= psLen; i++) {
			do {
				em[i] = (byte) random.nextInt(256);
			} while (em[i] == 0);
		}
		System.arraycopy(m, 0, em, psLen + 2, m.length);
		return em;
	}

	/** 02 PS 00 M에서 M. */
	public byte[] EmePkcs1V15Decode(byte[] em) throws KSException {
		if (em == null || em.length < 11 || em[0] != 0x02)
			throw new KSException("EmePkcs1V15Decode error : decryption error");
		int i = 1;
		while (i < em.length && em[i] != 0)
			i++;
		if (i == em.length || i < 9)
			throw new KSException("EmePkcs1V15Decode error : decryption error");
		byte[] m = new byte[em.length - i - 1];
		System.arraycopy(em, i + 1, m, 0, m.length);
		return m;
	}

	public byte[] RsaesPkcs1V15Encrypt(KSPkcs1PublicKey key, byte[] m) throws KSException {
		BigInteger n = toBig(key.n);
		int k = (n.bitLength() + 7) / 8;
		byte[] em = new byte[k];
		System.arraycopy(EmePkcs1V15Encode(m, k - 1), 0, em, 1, k - 1);
		BigInteger c = new BigInteger(1, em).modPow(toBig(key.e), n);
		return I2OSP(toWords(c, (k + 3) / 4), k);
	}

	public byte[] RsaesPkcs1V15Decrypt(KSPkcs1PrivateKey key, byte[] c) throws KSException {
		BigInteger n = toBig(key.n);
		int k = (n.bitLength() + 7) / 8;
		if (c == null || c.length != k)
			throw new KSException("RsaesPkcs1V15Decrypt error : decryption error");
		byte[] em = I2OSP(toWords(key.decrypt(new BigInteger(1, c)), (k + 3) / 4), k);
		if (em[0] != 0)
			throw new KSException("RsaesPkcs1V15Decrypt error : decryption error");
		byte[] rest = new byte[k - 1];
		System.arraycopy(em, 1, rest, 0, k - 1);
		return EmePkcs1V15Decode(rest);
	}
}
