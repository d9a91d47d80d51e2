package com.selvetra.ks;

import java.security.PublicKey;

/**
 * 인증서의 RSA 공개키.
 */
public class KSPkcs1PublicKey {
	final PublicKey key;

	public KSPkcs1PublicKey(PublicKey key) {
		this.key = key;
	}
}
