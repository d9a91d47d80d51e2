package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;

/**
 * An ECDSA public point (x, y).
 */
public interface ECDSAPublicKey extends java.security.PublicKey {
	BigInteger getX();
	BigInteger getY();
	ECDSAParams getParams();
}
