package com.selvetra.ks;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED-128 CBC. 패딩은 다루지 않는다: 입력은 16바이트의 배수여야 하고, 복호화 결과에 패딩이 그대로 남는다.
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
