package com.lordara.provider.crypto.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/**
 * Curve domain values for an EC key. They are stored as given and not checked. seed and cofactor
 * may be null.
 */
public class ECDSAKeySpec implements KeySpec {
	/**
	 * The constructors always overwrite this default.
	 */
	protected int version = 1;
	protected BigInteger curveA;
	protected BigInteger curveB;
	protected BigInteger seed;
	protected BigInteger gx;
	protected BigInteger gy;
	protected BigInteger order;
	protected BigInteger cofactor;

	public ECDSAKeySpec(int version, BigInteger a, BigInteger b, BigInteger seed,
	                    BigInteger gx, BigInteger gy, BigInteger order, BigInteger cof) {
		this.version = version;
		this.curveA = a;
		this.curveB = b;
		this.seed = seed;
		this.gx = gx;
		this.gy = gy;
		this.order = order;
		this.cofactor = cof;
	}

	/**
	 * Short form: version 1, with seed and cofactor left null.
	 */
	public ECDSAKeySpec(BigInteger a, BigInteger b,
	                    BigInteger gx, BigInteger gy, BigInteger order) {
		this(1, a, b, null, gx, gy, order, null);
	}

	/**
	 * @return Returns the a.
	 */
	public BigInteger getA() {
		return curveA;
	}

	/**
	 * @return Returns the b.
	 */
	public BigInteger getB() {
		return curveB;
	}

	/**
	 * @return Returns the cofactor.
	 */
	public BigInteger getCofactor() {
		return cofactor;
	}

	/**
	 * @return Returns the gx.
	 */
	public BigInteger getGx() {
		return gx;
	}

	/**
	 * @return Returns the gy.
	 */
	public BigInteger getGy() {
		return gy;
	}

	/**
	 * @return Returns the order.
	 */
	public BigInteger getOrder() {
		return order;
	}

	/**
	 * @return Returns the seed.
	 */
	public BigInteger getSeed() {
		return seed;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}
}
