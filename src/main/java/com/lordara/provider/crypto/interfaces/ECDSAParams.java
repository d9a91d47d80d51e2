package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;

/**
 * The domain parameters of an ECDSA curve.
 */
public interface ECDSAParams {
	BigInteger getA();
	BigInteger getB();
	BigInteger getGx();
	BigInteger getGy();
	BigInteger getOrder();
	BigInteger getCofactor();
	BigInteger getSeed();
	int getVersion();
}
