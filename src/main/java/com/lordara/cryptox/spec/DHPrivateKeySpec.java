package com.lordara.cryptox.spec;

import java.math.BigInteger;

public class DHPrivateKeySpec extends javax.crypto.spec.DHPrivateKeySpec {

	public DHPrivateKeySpec(BigInteger x, BigInteger p, BigInteger g) {
		super(x, p, g);
	}
}
