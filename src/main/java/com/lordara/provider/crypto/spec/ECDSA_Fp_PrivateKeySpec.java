/*
 * Bundles a private value d and a prime q with the curve parameters kept by ECDSAKeySpec, which
 * the constructors pass up unchanged. getD and getPrime return the two added values.
 */
package com.lordara.provider.crypto.spec;

import java.math.BigInteger;

public class ECDSA_Fp_PrivateKeySpec extends ECDSAKeySpec {
    private BigInteger privateValue;
    private BigInteger prime;

    public ECDSA_Fp_PrivateKeySpec(BigInteger d, BigInteger q, int version,
                                   BigInteger a, BigInteger b, BigInteger seed,
                                   BigInteger gx, BigInteger gy, BigInteger order, BigInteger cof) {
        super(version, a, b, seed, gx, gy, order, cof);
        this.privateValue = d;
        this.prime = q;
    }

    /**
     * The argument order puts d before q, while the public key spec leads with the point; version
     * is 1, and seed and cofactor are null.
     */
    public ECDSA_Fp_PrivateKeySpec(BigInteger d, BigInteger q, BigInteger a, BigInteger b,
                                   BigInteger gx, BigInteger gy, BigInteger order) {
        this(d, q, 1, a, b, null, gx, gy, order, null);
    }

    /**
     * @return Returns the d.
     */
    public BigInteger getD() {
        return privateValue;
    }

    /**
     * @return Returns the prime.
     */
    public BigInteger getPrime() {
        return prime;
    }
}
