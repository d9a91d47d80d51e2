package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;

/**
 * An ECDSA private key d.
 */
public interface ECDSAPrivateKey extends java.security.PrivateKey {
	BigInteger getD();
	ECDSAParams getParams();
}
