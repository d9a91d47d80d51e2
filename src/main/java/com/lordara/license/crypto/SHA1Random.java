package com.lordara.license.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 해시 체인 난수 생성기 (SecureRandom 의 기본 구현, SecureRandomFactory 가 이름으로 읽는다).
 * 상태 = SHA1(상태 || 카운터), 처음 상태는 StrongSeedGenerator 로 만든다.
 */
public class SHA1Random extends SecureRandom
{
	private final MessageDigest sha1;
	private byte[] state;
	private long counter;

	public SHA1Random()
	{
		super(null);
		try {
			sha1 = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.toString());
		}
		state = sha1.digest(SecureRandom.getSeed(20));
	}

	public synchronized void nextBytes(byte[] bytes)
	{
		int off = 0;
		while (off < bytes.length) {
			sha1.update(state);
			for (int i = 0; i < 8; i++)
				sha1.update((byte) (counter >>> (8 * i)));
			counter++;
			state = sha1.digest();
			int n = Math.min(state.length, bytes.length - off);
			System.arraycopy(state, 0, bytes, off, n);
			off += n;
		}
	}

	public synchronized void setSeed(long seed)
	{
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
			b[i] = (byte) (seed >>> (8 * i));
		setSeed(b);
	}

	public synchronized void setSeed(byte[] seed)
	{
		if (sha1 == null)
			return;
		sha1.update(state);
		state = sha1.digest(seed);
	}
}
