/*
 * Holds the attributes shared by every kind of key: type, ID, start and end dates, and the derive
 * and local flags. Subclasses call setKeyType after this constructor to fix the type, and they
 * extend getCkAttributes by appending their own attributes to this list. The token constructor
 * reads each of the six attributes after the inherited ones, issuing one attribute query per
 * attribute.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.util.Date;
import java.util.Vector;

public class Key extends Storage
{
	protected LongAttribute keyType;
	protected ByteArrayAttribute keyID;
	protected DateAttribute startDate;
	protected DateAttribute endDate;
	protected BooleanAttribute canDerive;
	protected BooleanAttribute local;
	
	public Key()
	{
		super();

		keyType = new LongAttribute(CKA_KEY_TYPE);
		keyID = new ByteArrayAttribute(CKA_ID);
		startDate = new DateAttribute(CKA_START_DATE);
		endDate = new DateAttribute(CKA_END_DATE);
		canDerive = new BooleanAttribute(CKA_DERIVE);
		local = new BooleanAttribute(CKA_LOCAL);
	}

	protected Key(PKCS11 module, long sessionHandle, long objectHandle)
		throws PKCS11Exception
	{
		super(module, sessionHandle, objectHandle);

		keyType = new LongAttribute(CKA_KEY_TYPE);
		keyID = new ByteArrayAttribute(CKA_ID);
		startDate = new DateAttribute(CKA_START_DATE);
		endDate = new DateAttribute(CKA_END_DATE);
		canDerive = new BooleanAttribute(CKA_DERIVE);
		local = new BooleanAttribute(CKA_LOCAL);

		// Absent attributes are marked not present instead of failing. A sensitive one is flagged
		// present and sensitive without a value being copied.
		loadAttribute (module, sessionHandle, objectHandle, keyType);
		loadAttribute (module, sessionHandle, objectHandle, keyID);
		loadAttribute (module, sessionHandle, objectHandle, startDate);
		loadAttribute (module, sessionHandle, objectHandle,  endDate);
		loadAttribute (module, sessionHandle, objectHandle,  canDerive);
		loadAttribute (module, sessionHandle, objectHandle,  local);
	}

	/**
	 * Returns the attribute itself, not a boolean; check isPresent before reading its value.
	 */
	public BooleanAttribute canDerive()
	{
		return canDerive;
	}

	/**
	 * The six attributes follow the inherited ones in a fixed order, each only when present.
	 */
	public Vector getCkAttributes()
	{
		Vector vector = super.getCkAttributes();

		if(keyType.isPresent())
			vector.addElement(keyType.getCkAttribute());
		if(keyID.isPresent())
			vector.addElement(keyID.getCkAttribute());
		if(startDate.isPresent())
			vector.addElement(startDate.getCkAttribute());
		if(endDate.isPresent())
			vector.addElement(endDate.getCkAttribute());
		if(canDerive.isPresent())
			vector.addElement(canDerive.getCkAttribute());
		if(local.isPresent())
			vector.addElement(local.getCkAttribute());

		return vector;
	}

	public DateAttribute getEndDate()
	{
		return endDate;
	}
	
	public ByteArrayAttribute getKeyID()
	{
		return keyID;
	}
	
	public LongAttribute getKeyType()
	{
		return keyType;
	}
	
	public DateAttribute getStartDate()
	{
		return startDate;
	}

	public BooleanAttribute isLocal()
	{
		return local;
	}

	public void setCanDerive(boolean canDerive)
	{
		this.canDerive.setBooleanValue(canDerive);
	}

	/**
	 * A null date clears the present flag, dropping the attribute from the template. Otherwise the
	 * date is stored as a year-month-day CK_DATE.
	 */
	public void setEndDate(Date endDate)
	{
		this.endDate.setDate(endDate);
	}
	
	public void setKeyID(byte [] bytes)
	{
		keyID.setBytes(bytes);
	}
	
	public void setKeyType(long keyType)
	{
		this.keyType.setLongValue(keyType);
	}
	
	public void setLocal(boolean local)
	{
		this.local.setBooleanValue(local);
	}

	public void setStartDate(Date startDate)
	{
		this.startDate.setDate(startDate);
	}
}
