package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.Zeroizable;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

public class AriaKeySpec implements Zeroizable, KeySpec {

	/**
	 * ARIA128 Key 길이(byte 단위)
	 */
	public static final int ARIA128_KEY_LEN = 16;

	/**
	 * ARIA192 Key 길이(byte 단위)
	 */
	public static final int ARIA192_KEY_LEN = 24;

	/**
	 * ARIA256 Key 길이(byte 단위)
	 */
	public static final int ARIA256_KEY_LEN = 32;

	/**
	 * 사용자 Key
	 */
	private byte[] key;

	/**
	 * AriaKeySpec 객체를 생성한다.
	 * 
	 * @param keyBytes
	 *            128,192,256 bit 키 정보
	 * @throws InvalidKeyException
	 *             잘못된 키 크기를 지정하였을 경우
	 */
	public AriaKeySpec(byte[] keyBytes) throws InvalidKeyException {
		// Only 16, 24 or 32 byte keys are accepted. A null array throws NullPointerException here.
		if ((keyBytes.length != AriaKeySpec.ARIA128_KEY_LEN)
				&& (keyBytes.length != AriaKeySpec.ARIA192_KEY_LEN)
				&& (keyBytes.length != AriaKeySpec.ARIA256_KEY_LEN))
			throw new InvalidKeyException("Invaild key size.('ARIA \ufffd\u02f0?\ufffd\ufffd\ufffd\ufffd \u0170\ufffd\ufffd 128,192,256 bit \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u0574\u03f4\ufffd.')");
		key = new byte[keyBytes.length];
		System.arraycopy(keyBytes, 0, key, 0, keyBytes.length);
	}

	/**
	 * 사용자 key 배열을 반환한다.
	 * 
	 * @return 사용자 key 배열
	 */
	public byte[] getKey() {
		// Returns the internal array, not a copy. zeroize() clears what callers got from here, but
		// not the array passed to the constructor.
		return key;
	}

	/**
	 * key 배열을 zero로 초기화한다.
	 */
	public void zeroize() {
		Arrays.fill(key, (byte) 0);
	}
}
