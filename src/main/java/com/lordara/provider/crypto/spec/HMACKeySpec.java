/*
 * Copies the key at construction, but getKey returns that internal array itself, so zeroize also
 * clears any array a caller got from it.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.Zeroizable;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

public class HMACKeySpec implements Zeroizable, KeySpec {
	public byte[] hmacKey;
	
	public HMACKeySpec(byte[] key) throws InvalidKeyException {
		this.hmacKey = (byte[])key.clone();
	}

	public byte[] getKey() {
		return hmacKey;
	}

	public void zeroize() {
		Arrays.fill(hmacKey, (byte)0);
	}
	
}
