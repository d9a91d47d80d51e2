package com.quarira.transkey;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED in CBC mode without padding (Bouncy Castle's SEED engine), and the byte XOR the library
 * uses beside it.
 */
public class SSCrypto_SeedCBC {

	/**
	 * out[i] = a[i] ^ b[i] for the first len bytes.
	 */
	public static void SEEDXor(byte[] out, byte[] a, byte[] b, int len) {
		for (int i = 0; i < len; i++)
			out[i] = (byte) (a[i] ^ b[i]);
	}

	/**
	 * Encrypts (or decrypts) the first len bytes of in, a multiple of 16, with the 16-byte key and
	 * IV.
	 */
	public static byte[] process(boolean encrypt, byte[] key, byte[] iv, byte[] in, int len) {
		BufferedBlockCipher cipher = new BufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
		byte[] out = new byte[len];
		int n = cipher.processBytes(in, 0, len, out, 0);
		try {
			cipher.doFinal(out, n);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return out;
	}
}
