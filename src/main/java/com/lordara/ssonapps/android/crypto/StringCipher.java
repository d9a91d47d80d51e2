/*
 * A two-way string transform: encrypt produces ciphertext text and decrypt reverses it.
 */
package com.lordara.ssonapps.android.crypto;

public abstract interface StringCipher {
	public abstract String decrypt(String data);

	public abstract String encrypt(String data);
}
