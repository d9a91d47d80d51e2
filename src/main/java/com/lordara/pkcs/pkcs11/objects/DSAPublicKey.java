/*
 * Represents a DSA public key as four byte-array attributes (prime, subprime, base and value) on
 * top of the inherited key attributes. An instance is filled in one of three ways: from a token
 * object through the protected constructor, from a JCA DSA key, or through the setters.
 * getAsPublicKey turns the four values back into a JCA key. getCkAttributes appends whichever of
 * the four are present to the superclass list, so the resulting template carries only values that
 * were loaded or set.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

public class DSAPublicKey extends PublicKey
{
	protected ByteArrayAttribute prime;
	protected ByteArrayAttribute subPrime;
	protected ByteArrayAttribute base;
	protected ByteArrayAttribute value;

	/**
	 * Marks the key type as DSA. The four attributes start with the present flag unset, so until
	 * they are set they add nothing to getCkAttributes.
	 */
	public DSAPublicKey()
	{
		super();
		setKeyType(CKK_DSA);

		prime = new ByteArrayAttribute(CKA_PRIME);
		subPrime = new ByteArrayAttribute(CKA_SUBPRIME);
		base = new ByteArrayAttribute(CKA_BASE);
		value = new ByteArrayAttribute(CKA_VALUE);
	}

	protected DSAPublicKey(PKCS11 module, 
		long sessionHandle, long objectHandle)
		throws PKCS11Exception
	{
		// The superclass loads the inherited attributes first, and the key type is then
		// overwritten with DSA whatever the token reported.
		super(module, sessionHandle, objectHandle);
		setKeyType(CKK_DSA);

		prime = new ByteArrayAttribute(CKA_PRIME);
		subPrime = new ByteArrayAttribute(CKA_SUBPRIME);
		base = new ByteArrayAttribute(CKA_BASE);
		value = new ByteArrayAttribute(CKA_VALUE);

		// Each load marks a missing attribute absent and a sensitive one present but sensitive;
		// any other token error aborts construction.
		loadAttribute
			(module, sessionHandle, objectHandle, prime);
		loadAttribute
			(module, sessionHandle, objectHandle, subPrime);
		loadAttribute
			(module, sessionHandle, objectHandle, base);
		loadAttribute
			(module, sessionHandle, objectHandle, value);
	}

	/**
	 * Chains to the no-argument constructor first so the four attribute fields exist before they
	 * are set.
	 */
	public DSAPublicKey( java.security.PublicKey key )
		throws InvalidKeyException
	{ this(); 
		if(!(key instanceof java.security.interfaces.DSAPublicKey)) {
			throw new InvalidKeyException("Not DSA PublicKey");
		}
		java.security.interfaces.DSAPublicKey dsakey =
			(java.security.interfaces.DSAPublicKey)key;
		DSAParams params = dsakey.getParams();

		this.prime.setBigInteger(params.getP());
		this.subPrime.setBigInteger(params.getQ());
		this.base.setBigInteger(params.getG());
		this.value.setBigInteger(dsakey.getY());	
	}

	public static PKCS11Object getInstance(PKCS11 module,
		long sessionHandle, long objectHandle)
		throws PKCS11Exception
	{
		return new DSAPublicKey(module, sessionHandle, objectHandle);
	}

	public java.security.PublicKey getAsPublicKey() 
	throws InvalidKeyException, NoSuchAlgorithmException, 
		InvalidKeySpecException
	{
		// All four values are needed to build a key spec; if any is absent, nothing is converted.
		if((prime.isPresent() == false) || (subPrime.isPresent() == false)
			|| (base.isPresent() == false) || (value.isPresent()== false)){
			throw new InvalidKeyException("Can't convert to java.security.PublicKey");
		} else {
		BigInteger p, q, g, y;
			p = prime.getBigInteger();
			q = subPrime.getBigInteger();
			g = base.getBigInteger();
			y = value.getBigInteger();
	        // DSAPublicKeySpec takes its arguments in the order y, p, q, g, not in field order.
	        DSAPublicKeySpec dsaPubKeySpec = new DSAPublicKeySpec(y, p, q, g);
	        KeyFactory keyFactory = null;

        try {
            // A missing provider is reported as NoSuchAlgorithmException carrying the provider
            // error's message.
            keyFactory = KeyFactory.getInstance("DSA", "Lordara");
            return keyFactory.generatePublic(dsaPubKeySpec);
		} catch(NoSuchProviderException nspe) {
			throw new NoSuchAlgorithmException(nspe.getMessage());
			}
		}	

	}

	public ByteArrayAttribute getBase()
	{
		return base;
	}

	/**
	 * The result holds the inherited attributes, then prime, subprime, base and value, each only
	 * if present.
	 */
	public Vector getCkAttributes()
	{
		Vector vector = super.getCkAttributes();

		if(prime.isPresent())
			vector.addElement(prime.getCkAttribute());
		if(subPrime.isPresent())
			vector.addElement(subPrime.getCkAttribute());
		if(base.isPresent())
			vector.addElement(base.getCkAttribute());
		if(value.isPresent())
			vector.addElement(value.getCkAttribute());

		return vector;
	}

	public ByteArrayAttribute getPrime()
	{
		return prime;
	}

	public ByteArrayAttribute getSubPrime()
	{
		return subPrime;
	}

	public ByteArrayAttribute getValue()
	{
		return value;
	}

	public void setBase(BigInteger base)
	{
		this.base.setBigInteger(base);
	}

	public void setPrime(BigInteger prime)
	{
		this.prime.setBigInteger(prime);
	}

	public void setSubPrime(BigInteger subPrime)
	{
		this.subPrime.setBigInteger(subPrime);
	}

	public void setValue(BigInteger value)
	{
		this.value.setBigInteger(value);
	}

}
