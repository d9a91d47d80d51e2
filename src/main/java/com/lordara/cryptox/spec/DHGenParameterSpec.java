package com.lordara.cryptox.spec;

public class DHGenParameterSpec extends javax.crypto.spec.DHGenParameterSpec {

	public DHGenParameterSpec(int primeSize, int exponentSize) {
		super(primeSize, exponentSize);
	}
}
