package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;
import java.util.Vector;

/**
 * A Diffie-Hellman private key object: prime p, base g and the private value x.
 */
public class DHPrivateKey extends PrivateKey
{
	protected ByteArrayAttribute prime;
	protected ByteArrayAttribute base;
	protected ByteArrayAttribute value;

	public DHPrivateKey()
	{
		super();
		setKeyType(CKK_DH);
		prime = new ByteArrayAttribute(CKA_PRIME);
		base = new ByteArrayAttribute(CKA_BASE);
		value = new ByteArrayAttribute(CKA_VALUE);
	}

	protected DHPrivateKey(PKCS11 module, long sessionHandle, long objectHandle) throws PKCS11Exception
	{
		super(module, sessionHandle, objectHandle);
		setKeyType(CKK_DH);
		prime = new ByteArrayAttribute(CKA_PRIME);
		base = new ByteArrayAttribute(CKA_BASE);
		value = new ByteArrayAttribute(CKA_VALUE);
		loadAttribute(module, sessionHandle, objectHandle, prime);
		loadAttribute(module, sessionHandle, objectHandle, base);
		loadAttribute(module, sessionHandle, objectHandle, value);
	}

	public DHPrivateKey(java.security.PrivateKey key) throws InvalidKeyException
	{
		this();
		if (!(key instanceof javax.crypto.interfaces.DHPrivateKey))
			throw new InvalidKeyException("Not DH PrivateKey");
		javax.crypto.interfaces.DHPrivateKey dh = (javax.crypto.interfaces.DHPrivateKey)key;
		prime.setBigInteger(dh.getParams().getP());
		base.setBigInteger(dh.getParams().getG());
		value.setBigInteger(dh.getX());
	}

	public static PKCS11Object getInstance(PKCS11 module, long sessionHandle, long objectHandle)
			throws PKCS11Exception
	{
		return new DHPrivateKey(module, sessionHandle, objectHandle);
	}

	@Override
	public Vector getCkAttributes()
	{
		Vector vector = super.getCkAttributes();
		if (prime.isPresent())
			vector.addElement(prime.getCkAttribute());
		if (base.isPresent())
			vector.addElement(base.getCkAttribute());
		if (value.isPresent())
			vector.addElement(value.getCkAttribute());
		return vector;
	}
}
