package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;

/**
 * A KCDSA private key x with its public value y.
 */
public interface KCDSAPrivateKey extends java.security.PrivateKey {
	BigInteger getX();
	BigInteger getY();
	KCDSAParams getParams();
}
