package com.lordara.cryptox.spec;

public class RC2ParameterSpec extends javax.crypto.spec.RC2ParameterSpec {

	public RC2ParameterSpec(int effectiveKeyBits, byte[] iv) {
		super(effectiveKeyBits, iv);
	}

	public RC2ParameterSpec(int effectiveKeyBits) {
		super(effectiveKeyBits);
	}
}
