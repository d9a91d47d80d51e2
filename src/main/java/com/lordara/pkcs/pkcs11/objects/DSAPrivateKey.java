package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.interfaces.DSAParams;
import java.util.Vector;

/**
 * A DSA private key object: domain parameters p, q, g and the private value x.
 */
public class DSAPrivateKey extends PrivateKey
{
	protected ByteArrayAttribute prime;
	protected ByteArrayAttribute subPrime;
	protected ByteArrayAttribute base;
	protected ByteArrayAttribute value;

	public DSAPrivateKey()
	{
		super();
		setKeyType(CKK_DSA);
		prime = new ByteArrayAttribute(CKA_PRIME);
		subPrime = new ByteArrayAttribute(CKA_SUBPRIME);
		base = new ByteArrayAttribute(CKA_BASE);
		value = new ByteArrayAttribute(CKA_VALUE);
	}

	protected DSAPrivateKey(PKCS11 module, long sessionHandle, long objectHandle) throws PKCS11Exception
	{
		super(module, sessionHandle, objectHandle);
		setKeyType(CKK_DSA);
		prime = new ByteArrayAttribute(CKA_PRIME);
		subPrime = new ByteArrayAttribute(CKA_SUBPRIME);
		base = new ByteArrayAttribute(CKA_BASE);
		value = new ByteArrayAttribute(CKA_VALUE);
		loadAttribute(module, sessionHandle, objectHandle, prime);
		loadAttribute(module, sessionHandle, objectHandle, subPrime);
		loadAttribute(module, sessionHandle, objectHandle, base);
		loadAttribute(module, sessionHandle, objectHandle, value);
	}

	public DSAPrivateKey(java.security.interfaces.DSAPrivateKey key)
	{
		this();
		DSAParams params = key.getParams();
		prime.setBigInteger(params.getP());
		subPrime.setBigInteger(params.getQ());
		base.setBigInteger(params.getG());
		value.setBigInteger(key.getX());
	}

	public static PKCS11Object getInstance(PKCS11 module, long sessionHandle, long objectHandle)
			throws PKCS11Exception
	{
		return new DSAPrivateKey(module, sessionHandle, objectHandle);
	}

	@Override
	public Vector getCkAttributes()
	{
		Vector vector = super.getCkAttributes();
		if (prime.isPresent())
			vector.addElement(prime.getCkAttribute());
		if (subPrime.isPresent())
			vector.addElement(subPrime.getCkAttribute());
		if (base.isPresent())
			vector.addElement(base.getCkAttribute());
		if (value.isPresent())
			vector.addElement(value.getCkAttribute());
		return vector;
	}
}
