package com.lordara.provider.pkcs.pkcs5;

import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * PBKDF1 (PKCS#5 v2.0, 5.1): T1 = Hash(P || S), Ti = Hash(Ti-1); the key is the first dkLen
 * bytes of Tc. Without a length, the key is a whole digest.
 */
public class PBKDF1 extends PBKDF {
	protected MessageDigest messageDigest;
	protected int derivedKeyLength;

	public PBKDF1(PBEKey key, PBEParameterSpec spec, MessageDigest md) {
		this(key, spec, md, 0);
	}

	public PBKDF1(PBEKey key, PBEParameterSpec spec, MessageDigest md, int derivedKeyLength) {
		setKey(key);
		setSalt(spec.getSalt());
		setIterationCount(spec.getIterationCount());
		this.derivedKeyLength = derivedKeyLength;
		setDigest(md);
	}

	/**
	 * Sets the digest and checks the key length against it.
	 */
	protected void setDigest(MessageDigest md) {
		messageDigest = md;
		if (derivedKeyLength == 0)
			derivedKeyLength = md.getDigestLength();
		else if (derivedKeyLength > md.getDigestLength())
			throw new InvalidParameterException("Derived key length must not exceed the digest length");
		keyLength = derivedKeyLength;
	}

	public byte[] process() {
		messageDigest.reset();
		messageDigest.update(password);
		messageDigest.update(salt);
		byte[] t = messageDigest.digest();
		for (int i = 1; i < iterationCount; i++)
			t = messageDigest.digest(t);
		byte[] out = Arrays.copyOf(t, derivedKeyLength);
		Arrays.fill(t, (byte) 0);
		Arrays.fill(password, (byte) 0);
		return out;
	}
}
