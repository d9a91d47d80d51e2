package com.lordara.cryptox.spec;

import java.math.BigInteger;

public class DHPublicKeySpec extends javax.crypto.spec.DHPublicKeySpec {

	public DHPublicKeySpec(BigInteger y, BigInteger p, BigInteger g) {
		super(y, p, g);
	}
}
