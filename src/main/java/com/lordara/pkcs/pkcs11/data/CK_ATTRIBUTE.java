package com.lordara.pkcs.pkcs11.data;

/**
 * CK_ATTRIBUTE: an attribute type with its value (Boolean, Long, byte[], String, CK_DATE, ...).
 */
public class CK_ATTRIBUTE
{
	public long type;
	public Object value;

	public CK_ATTRIBUTE()
	{
	}

	public CK_ATTRIBUTE(long type, Object value)
	{
		this.type = type;
		this.value = value;
	}

	/** The value as a CK_ULONG. */
	public long getLong()
	{
		return ((Number)value).longValue();
	}
}
