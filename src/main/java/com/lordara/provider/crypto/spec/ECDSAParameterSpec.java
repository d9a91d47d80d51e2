/*
 * Holds the domain parameters of an elliptic curve and exposes them through the ECDSAParams
 * getters. These are the coefficients a and b, an optional seed, the base point gx/gy, the order,
 * the cofactor and a version. Values are stored exactly as passed, with no checks, so a null
 * argument comes back as null from its getter.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.provider.crypto.interfaces.ECDSAParams;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public class ECDSAParameterSpec implements AlgorithmParameterSpec, ECDSAParams {
	/**
	 * Both constructors assign this field, so the initializer value 1 is always overwritten, by
	 * the same value in the short form.
	 */
	protected int version = 1;
	protected BigInteger curveA;
	protected BigInteger curveB;
	protected BigInteger seed;
	protected BigInteger gx;
	protected BigInteger gy;
	protected BigInteger order;
	protected BigInteger cofactor;

	public ECDSAParameterSpec(int version, BigInteger a, BigInteger b, BigInteger seed,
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
	 * Short form for curves given without seed or cofactor: version becomes 1, and getSeed and
	 * getCofactor return null.
	 */
	public ECDSAParameterSpec(BigInteger a, BigInteger b,
	                          BigInteger gx, BigInteger gy, BigInteger order) {
		this(1, a, b, null, gx, gy, order, null);
	}

	/**
	 * @return Returns the a.
	 */
	@Override
	public BigInteger getA() {
		return curveA;
	}

	/**
	 * @return Returns the b.
	 */
	@Override
	public BigInteger getB() {
		return curveB;
	}

	/**
	 * @return Returns the cofactor.
	 */
	@Override
	public BigInteger getCofactor() {
		return cofactor;
	}

	/**
	 * @return Returns the gx.
	 */
	@Override
	public BigInteger getGx() {
		return gx;
	}

	/**
	 * @return Returns the gy.
	 */
	@Override
	public BigInteger getGy() {
		return gy;
	}

	/**
	 * @return Returns the order.
	 */
	@Override
	public BigInteger getOrder() {
		return order;
	}

	/**
	 * @return Returns the seed.
	 */
	@Override
	public BigInteger getSeed() {
		return seed;
	}

	/**
	 * @return the version
	 */
	@Override
	public int getVersion() {
		return version;
	}
}
