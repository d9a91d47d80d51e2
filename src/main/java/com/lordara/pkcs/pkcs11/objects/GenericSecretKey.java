/*
 * Represents a generic secret key held as raw value bytes plus an optional length. It can be read
 * from a token object, built from a JCA secret key's encoded bytes, or filled through setters.
 * getAsSecretKey wraps the value bytes back into a JCA key. Only present attributes are appended
 * to the inherited template.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;

public class GenericSecretKey extends SecretKey
{
	protected ByteArrayAttribute value;
	protected LongAttribute len;

	public GenericSecretKey()
	{
		super();
		setKeyType(CKK_GENERIC_SECRET);

		value = new ByteArrayAttribute(CKA_VALUE);
		len = new LongAttribute(CKA_VALUE_LEN);
	}

	protected GenericSecretKey(PKCS11 module, 
		long sessionHandle, long objectHandle)
		throws PKCS11Exception
	{
		super(module, sessionHandle, objectHandle);
		setKeyType(CKK_GENERIC_SECRET);

		value = new ByteArrayAttribute(CKA_VALUE);
		len = new LongAttribute(CKA_VALUE_LEN);

		loadAttribute (module, sessionHandle, objectHandle, value);
		loadAttribute (module, sessionHandle, objectHandle, len);
	}

	/**
	 * Copies the JCA key's encoded bytes as the value and clears the length flag, so the template
	 * carries the value but no length.
	 */
	public GenericSecretKey( javax.crypto.SecretKey key) 
	{ 
		this();
		this.value.setBytes(key.getEncoded());	
		this.len.setPresent(false);
	} 

	public static PKCS11Object getInstance(PKCS11 module,
		long sessionHandle, long objectHandle)
		throws PKCS11Exception
	{
		return new GenericSecretKey(module, sessionHandle, objectHandle);
	}

	public javax.crypto.SecretKey getAsSecretKey() 
	throws InvalidKeyException
	{
		byte keyValue[];

		// Without a value there is nothing to wrap, so conversion fails rather than returning an
		// empty key.
		if (value.isPresent() == false) {
			throw new InvalidKeyException("Can't convert to javax.crypto.SecretKey");
		} else { 
			keyValue = value.getBytes();
		}	

		// The bytes are wrapped as is, labelled with the algorithm name GENERIC.
		return new SecretKeySpec(keyValue, "GENERIC");
	}

	public Vector getCkAttributes()
	{
		Vector vector = super.getCkAttributes();

		if(value.isPresent())
			vector.addElement(value.getCkAttribute());
		if(len.isPresent())
			vector.addElement(len.getCkAttribute());

		return vector;
	}
	
	public LongAttribute getLen()
	{
		return len;
	}
	
	public ByteArrayAttribute getValue()
	{
		return value;
	}

	public void setLen(long len)
	{
		this.len.setLongValue(len);
	}
	
	public void setValue(byte [] bytes)
	{
		value.setBytes(bytes);
	}
}
