package com.lordara.provider.crypto.interfaces;

import java.math.BigInteger;

/**
 * The domain parameters p, q, g of KCDSA.
 */
public interface KCDSAParams {
	BigInteger getP();
	BigInteger getQ();
	BigInteger getG();
}
