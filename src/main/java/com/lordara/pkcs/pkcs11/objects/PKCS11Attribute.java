package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;

/**
 * Wraps a CK_ATTRIBUTE with present and sensitive flags. Only the CK_ATTRIBUTE is handed on; the
 * flags are not part of it.
 */
public class PKCS11Attribute
{
	/**
	 * CK_ATTRIBUTE of this PKCS11Attribute.
	 */
	protected CK_ATTRIBUTE ckAttribute;
	
	/**
	 * present?
	 */
	protected boolean present;
	
	/**
	 * sensitive?
	 */
	protected boolean sensitive;
	
	/**
	 * constructor with attribute type.
	 * @param attributeType type of attribute
	 */
	public PKCS11Attribute(long attributeType)
	{
		// The value starts as null and the present flag as false until a setter or a load runs.
		ckAttribute = new CK_ATTRIBUTE();
		ckAttribute.type = attributeType;
		ckAttribute.value = null;
	}

	/**
	 * get CK_ATTRIBUTE of this PKCS11Attribute.
	 * @return CK_ATTRIBUTE.
	 */
	public CK_ATTRIBUTE getCkAttribute()
	{
		return ckAttribute;
	}

	/**
	 * get the type of this PKCS11Attribute.
	 * @return type value.
	 */
	public long getType()
	{
		return ckAttribute.type;
	}

	/**
	 * is present?
	 * @return true when it is present.
	 */
	public boolean isPresent()
	{
		return present;
	}

	/**
	 * is sensitive?
	 * @return true when it is sensitive.
	 */
	public boolean isSensitive()
	{
		return sensitive;
	}

	/**
	 * set CK_ATTRIBUTE.
	 * @param ckAttribute CK_ATTRIBUTE.
	 */
	public void setCkAttribute(CK_ATTRIBUTE ckAttribute)
	{
		// Copies the fields into this object's own CK_ATTRIBUTE, so references already returned by
		// getCkAttribute still point to the current data.
		this.ckAttribute.type = ckAttribute.type;
		this.ckAttribute.value = ckAttribute.value;
	}
	
	/**
	 * set present flag.
	 * @param present present flag.
	 */
	public void setPresent(boolean present)
	{
		this.present = present;
	}
	
	/**
	 * set sensitive flag.
	 * @param sensitive sensitive flag.
	 */
	public void setSensitive(boolean sensitive)
	{
		this.sensitive = sensitive;
	}
}
