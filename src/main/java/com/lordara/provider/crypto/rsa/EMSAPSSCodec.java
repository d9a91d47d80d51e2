package com.lordara.provider.crypto.rsa;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * EMSA-PSS encoding and verification (PKCS#1 v2.1, 9.1) with MGF1 over the same digest.
 */
public class EMSAPSSCodec {
	private final MessageDigest md;

	public EMSAPSSCodec(MessageDigest md) {
		this.md = md;
	}

	/**
	 * EM = maskedDB || H || 0xbc, with H = Hash(0^8 || mHash || salt), DB = PS || 0x01 || salt.
	 */
	public byte[] encode(byte[] mHash, int emBits, byte[] salt) throws CloneNotSupportedException {
		int hLen = md.getDigestLength();
		int emLen = (emBits + 7) / 8;
		if (emLen < hLen + salt.length + 2)
			throw new IllegalArgumentException("encoding error: emBits too small");
		byte[] h = hashPrime(mHash, salt);
		byte[] db = new byte[emLen - hLen - 1];
		db[db.length - salt.length - 1] = 0x01;
		System.arraycopy(salt, 0, db, db.length - salt.length, salt.length);
		byte[] mask = mgf1(h, db.length);
		for (int i = 0; i < db.length; i++)
			db[i] ^= mask[i];
		db[0] &= (byte) (0xff >>> (8 * emLen - emBits));
		byte[] em = new byte[emLen];
		System.arraycopy(db, 0, em, 0, db.length);
		System.arraycopy(h, 0, em, db.length, hLen);
		em[emLen - 1] = (byte) 0xbc;
		return em;
	}

	/**
	 * True when em is a valid encoding of mHash with a salt of sLen bytes.
	 */
	public boolean decode(byte[] mHash, byte[] em, int emBits, int sLen) {
		try {
			int hLen = md.getDigestLength();
			int emLen = (emBits + 7) / 8;
			if (em.length != emLen || emLen < hLen + sLen + 2 || em[emLen - 1] != (byte) 0xbc)
				return false;
			int dbLen = emLen - hLen - 1;
			int topMask = 0xff >>> (8 * emLen - emBits);
			if ((em[0] & ~topMask & 0xff) != 0)
				return false;
			byte[] h = Arrays.copyOfRange(em, dbLen, dbLen + hLen);
			byte[] db = mgf1(h, dbLen);
			for (int i = 0; i < dbLen; i++)
				db[i] ^= em[i];
			db[0] &= (byte) topMask;
			for (int i = 0; i < dbLen - sLen - 1; i++)
				if (db[i] != 0)
					return false;
			if (db[dbLen - sLen - 1] != 0x01)
				return false;
			byte[] salt = Arrays.copyOfRange(db, dbLen - sLen, dbLen);
			return MessageDigest.isEqual(h, hashPrime(mHash, salt));
		} catch (CloneNotSupportedException e) {
			return false;
		}
	}

	private byte[] hashPrime(byte[] mHash, byte[] salt) throws CloneNotSupportedException {
		MessageDigest d = (MessageDigest) md.clone();
		d.reset();
		d.update(new byte[8]);
		d.update(mHash);
		d.update(salt);
		return d.digest();
	}

	private byte[] mgf1(byte[] seed, int len) throws CloneNotSupportedException {
		MessageDigest d = (MessageDigest) md.clone();
		byte[] out = new byte[len];
		int hLen = md.getDigestLength();
		for (int counter = 0, pos = 0; pos < len; counter++, pos += hLen) {
			d.reset();
			d.update(seed);
			d.update(new byte[] { (byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter });
			byte[] t = d.digest();
			System.arraycopy(t, 0, out, pos, Math.min(hLen, len - pos));
		}
		return out;
	}
}
