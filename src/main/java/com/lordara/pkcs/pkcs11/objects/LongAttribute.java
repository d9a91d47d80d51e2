/*
 * A PKCS#11 attribute whose value is a Long. getLongValue returns null until a value is set, and
 * setting null only clears the present flag, keeping the old value.
 */
package com.lordara.pkcs.pkcs11.objects;

public class LongAttribute extends PKCS11Attribute
{
	public LongAttribute(long type)
	{
		super(type);
	}

	public Long getLongValue()
	{
		return ((Long)ckAttribute.value);
	}

	public void setLongValue(long longValue)
	{
		setPresent(true);
		ckAttribute.value = new Long(longValue);
	}

	public void setLongValue(Long longValue)
	{
		if (longValue == null) {
			setPresent(false);
		
		} else {
			setPresent(true);
			ckAttribute.value = longValue;
		}
	}
	
}
