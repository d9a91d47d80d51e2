/*
 * Pairs a point, given as gQx and gQy, with a prime q and the curve parameters kept by
 * ECDSAKeySpec. getX, getY and getPrime return the added values, and the curve fields come from
 * the parent getters.
 */
package com.lordara.provider.crypto.spec;

import java.math.BigInteger;

public class ECDSA_Fp_PublicKeySpec extends ECDSAKeySpec {
    private BigInteger pointX;
    private BigInteger pointY;
    private BigInteger prime;

    public ECDSA_Fp_PublicKeySpec(BigInteger gQx, BigInteger gQy, BigInteger q, int version,
                                  BigInteger a, BigInteger b, BigInteger seed,
                                  BigInteger gx, BigInteger gy, BigInteger order, BigInteger cof) {
        super(version, a, b, seed, gx, gy, order, cof);
        this.pointX = gQx;
        this.pointY = gQy;
        this.prime = q;
    }

    /**
     * Short form leading with the point coordinates, then q; version is 1, with null seed and
     * cofactor.
     */
    public ECDSA_Fp_PublicKeySpec(BigInteger gQx, BigInteger gQy, BigInteger q, BigInteger a, BigInteger b,
                                  BigInteger gx, BigInteger gy, BigInteger order) {
        this(gQx, gQy, q, 1, a, b, null, gx, gy, order, null);
    }

    /**
     * @return Returns the prime.
     */
    public BigInteger getPrime() {
        return prime;
    }

    /**
     * @return Returns the x.
     */
    public BigInteger getX() {
        return pointX;
    }

    /**
     * @return Returns the y.
     */
    public BigInteger getY() {
        return pointY;
    }
}
