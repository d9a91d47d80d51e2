/*
 * Represents a data object with three optional attributes: an application string, an object ID and
 * a value, the last two as bytes. The object class is fixed to data in both constructors. The
 * token constructor reads all three after the inherited ones, and getCkAttributes appends those
 * marked present to the superclass list.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.util.Vector;

public class Data extends Storage
{
	protected StringAttribute application;
	protected ByteArrayAttribute objectID;
	protected ByteArrayAttribute value;

	public Data()
	{
		super();
		setObjectClass(CKO_DATA);

		application = new StringAttribute(CKA_APPLICATION);
		objectID = new ByteArrayAttribute(CKA_OBJECT_ID);
		value = new ByteArrayAttribute(CKA_VALUE);
	}

	protected Data(PKCS11 module, long sessionHandle, long objectHandle)
		throws PKCS11Exception
	{
		// Inherited attributes load first. A missing attribute after that is just marked absent,
		// while other token errors abort construction.
		super(module, sessionHandle, objectHandle);
		setObjectClass(CKO_DATA);

		application = new StringAttribute(CKA_APPLICATION);
		objectID = new ByteArrayAttribute(CKA_OBJECT_ID);
		value = new ByteArrayAttribute(CKA_VALUE);

		loadAttribute (module, sessionHandle, objectHandle, application);
		loadAttribute (module, sessionHandle, objectHandle, objectID);
		loadAttribute (module, sessionHandle, objectHandle, value);
	}

	public static PKCS11Object getInstance(PKCS11 module,
		long sessionHandle, long objectHandle)
		throws PKCS11Exception
	{
		return new Data(module, sessionHandle, objectHandle);
	}

	public StringAttribute getApplication()
	{
		return application;
	}

	/**
	 * Adds application, object ID and value in that order, skipping any that are not present.
	 */
	public Vector getCkAttributes()
	{
		Vector vector = super.getCkAttributes();

		if(application.isPresent())
			vector.addElement(application.getCkAttribute());
		if(objectID.isPresent())
			vector.addElement(objectID.getCkAttribute());
		if(value.isPresent())
			vector.addElement(value.getCkAttribute());

		return vector;
	}
	
	public ByteArrayAttribute getObjectID()
	{
		return objectID;
	}
	
	public ByteArrayAttribute getValue()
	{
		return value;
	}

	public void setApplication(String application)
	{
		this.application.setStringValue(application);
	}
	
	public void setObjectID(byte [] bytes)
	{
		objectID.setBytes(bytes);
	}
	
	public void setValue(byte [] bytes)
	{
		value.setBytes(bytes);
	}
}
