package com.lordara.cryptox.spec;

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements com.lordara.cryptox.SecretKey {

	public SecretKeySpec(byte[] key, String algorithm) {
		super(key, algorithm);
	}
}
