package com.lordara.license.crypto;

import java.math.BigInteger;

/**
 * RSA 공개키 (n, e).
 */
public class RSAPublicKey implements Key
{
	private final BigInteger modulus;
	private final BigInteger publicExponent;

	public RSAPublicKey(BigInteger modulus, BigInteger publicExponent)
	{
		this.modulus = modulus;
		this.publicExponent = publicExponent;
	}

	public BigInteger getModulus()
	{
		return modulus;
	}

	public BigInteger getPublicExponent()
	{
		return publicExponent;
	}

	/** block^e mod n. */
	public BigInteger crypt(BigInteger block)
	{
		return block.modPow(publicExponent, modulus);
	}

	public String getAlgorithm()
	{
		return "RSA";
	}
}
