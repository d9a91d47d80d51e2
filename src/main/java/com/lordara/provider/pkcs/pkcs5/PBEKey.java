package com.lordara.provider.pkcs.pkcs5;

import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.Zeroizable;

import java.util.Arrays;

/**
 * A password as a key of the "PBE" algorithm; the encoding is the password bytes.
 */
public class PBEKey implements SecretKey, Zeroizable {
	private byte[] password;

	public PBEKey(byte[] password) {
		this.password = (byte[]) password.clone();
	}

	public String getAlgorithm() {
		return "PBE";
	}

	public String getFormat() {
		return "RAW";
	}

	public byte[] getEncoded() {
		return (byte[]) password.clone();
	}

	public void zeroize() {
		Arrays.fill(password, (byte) 0);
	}
}
