/*
 * Holds raw HMAC key bytes copied at construction. getEncoded hands out the held array itself, so
 * zeroize also blanks any array a caller obtained through it.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Zeroizable;

import java.util.Arrays;

import javax.crypto.SecretKey;

public class HMACKey implements Zeroizable, SecretKey,  com.lordara.cryptox.SecretKey  {

	byte[] keyData;

	public HMACKey(byte[] key) {
		keyData = (byte[]) key.clone();
	}

	@Override
	public String getAlgorithm() {
		return "HMAC";
	}

	@Override
	public byte[] getEncoded() {
		return keyData;
	}

	@Override
	public String getFormat() {
		return "RAW";
	}

	@Override
	public void zeroize() {
		Arrays.fill(keyData, (byte) 0x00);
	}

}
