package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;

/**
 * A KCDSA public key y.
 */
public interface KCDSAPublicKey extends java.security.PublicKey {
	BigInteger getY();
	KCDSAParams getParams();
}
