package com.lordara.provider.pkcs.pkcs5;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;

/**
 * PBKDF2 (PKCS#5 v2.0, 5.2): T_i = U_1 ^ ... ^ U_c with U_1 = PRF(P, S || INT(i)) and
 * U_j = PRF(P, U_j-1); the key is T_1 || T_2 ... cut to dkLen. The PRF is HMAC-SHA1 unless given.
 * The PRF is keyed again before each use, since this provider's HMAC drops its key on doFinal.
 */
public class PBKDF2 extends PBKDF {
	private Mac prf;

	public PBKDF2(PBEKey key, PBEParameterSpec spec, int keyLength) {
		this(key, spec, null, keyLength);
	}

	public PBKDF2(PBEKey key, PBEParameterSpec spec, Mac prf, int keyLength) {
		setKey(key);
		setSalt(spec.getSalt());
		setIterationCount(spec.getIterationCount());
		setKeyLength(keyLength);
		this.prf = prf;
	}

	public byte[] process() {
		try {
			if (prf == null)
				prf = Mac.getInstance("HMACwithSHA1", LordaraProvider.NAME);
			SecretKeySpec prfKey = new SecretKeySpec(password, "HMAC");
			int hLen = prf.getMacLength();
			byte[] out = new byte[keyLength];
			byte[] u = new byte[hLen];
			byte[] t = new byte[hLen];
			for (int block = 1, pos = 0; pos < keyLength; block++, pos += hLen) {
				prf.init(prfKey);
				prf.update(salt);
				prf.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
				prf.doFinal(u, 0);
				System.arraycopy(u, 0, t, 0, hLen);
				for (int i = 1; i < iterationCount; i++) {
					prf.init(prfKey);
					prf.update(u);
					prf.doFinal(u, 0);
					for (int j = 0; j < hLen; j++)
						t[j] ^= u[j];
				}
				System.arraycopy(t, 0, out, pos, Math.min(hLen, keyLength - pos));
			}
			Arrays.fill(u, (byte) 0);
			Arrays.fill(t, (byte) 0);
			Arrays.fill(password, (byte) 0);
			return out;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("PBKDF2: " + e.getMessage(), e);
		}
	}
}
