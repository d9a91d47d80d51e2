package com.lordara.cryptox.spec;

public class DESedeKeySpec extends javax.crypto.spec.DESedeKeySpec {

	public DESedeKeySpec(byte[] key) throws java.security.InvalidKeyException {
		super(key);
	}
}
