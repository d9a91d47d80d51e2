package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;

/**
 * A single DES key (CKK_DES, 8 bytes).
 */
public class DESKey extends SecretKey
{
	protected ByteArrayAttribute value;

	public DESKey()
	{
		setKeyType(PKCS11Constants.CKK_DES);
		value = new ByteArrayAttribute(PKCS11Constants.CKA_VALUE);
	}

	protected DESKey(PKCS11 p11, long sessionHandle, long objectHandle) throws PKCS11Exception
	{
		super(p11, sessionHandle, objectHandle);
		setKeyType(PKCS11Constants.CKK_DES);
		value = new ByteArrayAttribute(PKCS11Constants.CKA_VALUE);
		loadAttribute(p11, sessionHandle, objectHandle, value);
	}

	public DESKey(javax.crypto.SecretKey secretKey) throws InvalidKeyException
	{
		this();
		setValue(secretKey.getEncoded());
	}

	public static PKCS11Object getInstance(PKCS11 p11, long session, long object) throws PKCS11Exception
	{
		return new DESKey(p11, session, object);
	}

	public javax.crypto.SecretKey getAsSecretKey() throws InvalidKeyException
	{
		if (!value.isPresent())
			throw new InvalidKeyException("Can't convert to javax.crypto.SecretKey");
		return new SecretKeySpec(value.getBytes(), "DES");
	}

	@Override
	public Vector getCkAttributes()
	{
		Vector attrs = super.getCkAttributes();
		if (value.isPresent())
			attrs.addElement(value.getCkAttribute());
		return attrs;
	}

	public ByteArrayAttribute getValue()
	{
		return value;
	}

	public void setValue(byte[] value) throws InvalidKeyException
	{
		if (value.length != 8)
			throw new InvalidKeyException();
		this.value.setBytes(value);
	}
}
