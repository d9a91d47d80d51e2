package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;
import java.util.Vector;

/**
 * A Diffie-Hellman public key object: prime p, base g and the public value y.
 */
public class DHPublicKey extends PublicKey
{
	protected ByteArrayAttribute prime;
	protected ByteArrayAttribute base;
	protected ByteArrayAttribute value;

	public DHPublicKey()
	{
		super();
		setKeyType(CKK_DH);
		prime = new ByteArrayAttribute(CKA_PRIME);
		base = new ByteArrayAttribute(CKA_BASE);
		value = new ByteArrayAttribute(CKA_VALUE);
	}

	protected DHPublicKey(PKCS11 module, long sessionHandle, long objectHandle) throws PKCS11Exception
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

	public DHPublicKey(java.security.PublicKey key) throws InvalidKeyException
	{
		this();
		if (!(key instanceof javax.crypto.interfaces.DHPublicKey))
			throw new InvalidKeyException("Not DH PublicKey");
		javax.crypto.interfaces.DHPublicKey dh = (javax.crypto.interfaces.DHPublicKey)key;
		prime.setBigInteger(dh.getParams().getP());
		base.setBigInteger(dh.getParams().getG());
		value.setBigInteger(dh.getY());
	}

	public static PKCS11Object getInstance(PKCS11 module, long sessionHandle, long objectHandle)
			throws PKCS11Exception
	{
		return new DHPublicKey(module, sessionHandle, objectHandle);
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
