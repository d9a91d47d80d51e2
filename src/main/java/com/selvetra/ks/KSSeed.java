package com.selvetra.ks;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED-128 CBC. CBC 연산은 패딩을 다루지 않는다: 입력은 16바이트의 배수여야 하고, 복호화 결과에 패딩이 그대로
 * 남는다. PKCS#5 패딩은 pad, unpad 로 따로 붙이고 뗀다.
 */
public class KSSeed {

	public byte[] CBCEncrypt(byte[] data, byte[] iv, byte[] key) {
		return process(true, data, iv, key);
	}

	public byte[] CBCDecrypt(byte[] data, byte[] iv, byte[] key) throws KSException {
		if (data.length == 0 || data.length % 16 != 0) {
			throw new KSException(-3506);
		}
		return process(false, data, iv, key);
	}

	/** PKCS#5 패딩을 붙인 사본 (CBCEncrypt 의 입력). */
	public static byte[] pad(byte[] data) {
		int pad = 16 - data.length % 16;
		byte[] out = Arrays.copyOf(data, data.length + pad);
		Arrays.fill(out, data.length, out.length, (byte) pad);
		return out;
	}

	/** CBCDecrypt 결과에서 PKCS#5 패딩을 뗀 사본, 패딩이 맞지 않으면 null. */
	public static byte[] unpad(byte[] plain) {
		int pad = plain[plain.length - 1] & 0xFF;
		if (pad < 1 || pad > 16) return null;
		for (int i = plain.length - pad; i < plain.length; i++) {
			if ((plain[i] & 0xFF) != pad) return null;
		}
		return Arrays.copyOf(plain, plain.length - pad);
	}

	private byte[] process(boolean encrypt, byte[] data, byte[] iv, byte[] key) {
		BufferedBlockCipher cipher = new BufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int len = cipher.processBytes(data, 0, data.length, out, 0);
		try {
			cipher.doFinal(out, len);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return out;
	}
}
