package com.lordara.ssonapps.android.crypto.impl;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED 128 (Bouncy Castle 엔진) 블록 암호, PKCS5 패딩.<br>
 * mode 0 : ECB, 1 : CBC (IV 16바이트). 오류는 한 바이트짜리 배열로 돌려준다:
 * 키 길이 {96} (makeRoundKeys), IV 길이 {112}, 패딩 오류 {(byte) 128}.
 */
public class SeedEngine {

	public static final int SEED_KEY_SIZE_ERROR = 96;
	public static final int SEED_IV_SIZE_ERROR = 112;
	public static final int SEED_PKCS5PADDING_ERROR = 128;

	/**
	 * 키 16바이트를 엔진이 쓰는 4개의 32비트 키 워드로 만든다. 라운드 키는 엔진이 이 워드에서 만든다.
	 */
	public static int[] makeRoundKeys(byte[] key) {
		if (key == null || key.length != 16)
			return new int[] { SEED_KEY_SIZE_ERROR };
		int[] words = new int[4];
		for (int i = 0; i < 16; i++)
			words[i / 4] = (words[i / 4] << 8) | (key[i] & 0xff);
		return words;
	}

	public byte[] encrypt(byte[] data, int[] roundKeys, byte[] iv, int mode) {
		return process(true, data, roundKeys, iv, mode);
	}

	public byte[] decrypt(byte[] data, int[] roundKeys, byte[] iv, int mode) {
		return process(false, data, roundKeys, iv, mode);
	}

	private byte[] process(boolean encrypt, byte[] data, int[] roundKeys, byte[] iv, int mode) {
		if (roundKeys == null || roundKeys.length != 4)
			return new byte[] { (byte) SEED_KEY_SIZE_ERROR };
		if (mode == 1 && (iv == null || iv.length != 16))
			return new byte[] { (byte) SEED_IV_SIZE_ERROR };
		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++)
			key[i] = (byte) (roundKeys[i / 4] >>> (24 - 8 * (i % 4)));
		BufferedBlockCipher cipher = mode == 1
				? new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()))
				: new PaddedBufferedBlockCipher(new SEEDEngine());
		cipher.init(encrypt, mode == 1 ? new ParametersWithIV(new KeyParameter(key), iv) : new KeyParameter(key));
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		try {
			int len = cipher.processBytes(data, 0, data.length, out, 0);
			len += cipher.doFinal(out, len);
			byte[] result = new byte[len];
			System.arraycopy(out, 0, result, 0, len);
			return result;
		} catch (Exception e) {
			return new byte[] { (byte) SEED_PKCS5PADDING_ERROR };
		}
	}

	public static String toHex(byte[] data) {
		return Sha256Digest.toHex(data);
	}

	public static byte[] fromHex(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return out;
	}
}
