package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;

/**
 * A triple DES key: CKK_DES3 (24 bytes) or CKK_DES2 (16 bytes).
 */
public class DESedeKey extends SecretKey
{
	protected ByteArrayAttribute value;

	public DESedeKey()
	{
		setKeyType(PKCS11Constants.CKK_DES3);
		value = new ByteArrayAttribute(PKCS11Constants.CKA_VALUE);
	}

	protected DESedeKey(PKCS11 p11, long sessionHandle, long objectHandle, long keyType) throws PKCS11Exception
	{
		super(p11, sessionHandle, objectHandle);
		setKeyType(keyType);
		value = new ByteArrayAttribute(PKCS11Constants.CKA_VALUE);
		loadAttribute(p11, sessionHandle, objectHandle, value);
	}

	public DESedeKey(javax.crypto.SecretKey secretKey) throws InvalidKeyException
	{
		this();
		setValue(secretKey.getEncoded());
	}

	public static PKCS11Object getInstance(PKCS11 p11, long session, long object, long keyType)
			throws PKCS11Exception
	{
		return new DESedeKey(p11, session, object, keyType);
	}

	public javax.crypto.SecretKey getAsSecretKey() throws InvalidKeyException
	{
		if (!value.isPresent())
			throw new InvalidKeyException("Can't convert to javax.crypto.SecretKey");
		return new SecretKeySpec(value.getBytes(), "DESede");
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
		if (value.length != 16 && value.length != 24)
			throw new InvalidKeyException();
		this.value.setBytes(value);
	}
}
