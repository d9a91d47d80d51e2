package com.lordara.pkcs.pkcs11.objects;

/**
 * A CK_BBOOL attribute.
 */
public class BooleanAttribute extends PKCS11Attribute
{
	public BooleanAttribute(long type)
	{
		super(type);
	}

	/** Null when the value is not set. */
	public Boolean getBooleanValue()
	{
		return (Boolean)ckAttribute.value;
	}

	public void setBooleanValue(boolean value)
	{
		setPresent(true);
		ckAttribute.value = Boolean.valueOf(value);
	}
}
