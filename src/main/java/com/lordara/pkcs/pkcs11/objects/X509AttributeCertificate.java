/*
 * Models an attribute-certificate object as five byte-array attributes on top of Certificate, with
 * certificate type 1 set in both constructors. The no-arg constructor leaves the values to the
 * setters. The protected constructor, reached through getInstance, loads each attribute from a
 * token object after the superclass has run. getCkAttributes appends the present ones in its own
 * order, which differs from the load order.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.util.Vector;

public class X509AttributeCertificate extends Certificate
{
	protected ByteArrayAttribute owner;
	protected ByteArrayAttribute attributeTypes;
	protected ByteArrayAttribute issuer;
	protected ByteArrayAttribute serial;
	protected ByteArrayAttribute value;

	public X509AttributeCertificate()
	{		
		setCertificateType(1L);
		owner = new ByteArrayAttribute(132L);
		attributeTypes =
		  new ByteArrayAttribute(133L);
		issuer = new ByteArrayAttribute(131L);
		serial = new ByteArrayAttribute(130L);
		value = new ByteArrayAttribute(17L);
	}

    /**
     * Used by the factory methods.
     */
	protected X509AttributeCertificate(PKCS11 p11,
					 long sessionHandle,
					 long objectHandle) throws PKCS11Exception
	{
        // The superclass constructor runs on the same handles before the certificate type is set
        // and these attributes are created and loaded.
        super(p11,sessionHandle,objectHandle);
		setCertificateType(1L);
		owner = new ByteArrayAttribute(132L);
		attributeTypes =
		  new ByteArrayAttribute(133L);
		issuer = new ByteArrayAttribute(131L);
		serial = new ByteArrayAttribute(130L);
		value = new ByteArrayAttribute(17L);

		loadAttribute(p11, sessionHandle, objectHandle, owner);
		loadAttribute(p11, sessionHandle, objectHandle, attributeTypes);
		loadAttribute(p11, sessionHandle, objectHandle, issuer);
		loadAttribute(p11, sessionHandle, objectHandle, serial);
		loadAttribute(p11, sessionHandle, objectHandle, value);
    }


    public static PKCS11Object getInstance(PKCS11 p11,
										   long session,
										   long object) throws PKCS11Exception
    {
        return new X509AttributeCertificate(p11, session, object);
    }

	public ByteArrayAttribute getAttributeTypes()
	{
		return attributeTypes;
	}

	@Override
	public Vector getCkAttributes()
	{
		// Order is superclass attributes, then owner, issuer, serial, attribute types and value,
		// each only if present; attribute types comes fourth here but second in the constructors.
		Vector attrs = super.getCkAttributes();

		if(owner.isPresent())
		{
			attrs.addElement(owner.getCkAttribute());
		}

		if(issuer.isPresent())
		{
			attrs.addElement(issuer.getCkAttribute());
		}

		if(serial.isPresent())
		{
			attrs.addElement(serial.getCkAttribute());
		}

		if(attributeTypes.isPresent())
		{
			attrs.addElement(attributeTypes.getCkAttribute());
		}

		if(value.isPresent())
		{
			attrs.addElement(value.getCkAttribute());
		}

		return attrs;
	}

	public ByteArrayAttribute getIssuer()
	{
		return issuer;
	}

	public ByteArrayAttribute getOwner()
	{
		return owner;
	}

	public ByteArrayAttribute getSerial()
	{
		return serial;
	}

	public ByteArrayAttribute getValue()
	{
		return value;
	}

	/**
	 * Setters write through the existing attribute objects with setBytes, so references from the
	 * getters stay in step.
	 */
	public void setAttributeTypes(byte[] attributeTypes)
	{
		this.attributeTypes.setBytes(attributeTypes);
	}

	public void setIssuer(byte[] issuer)
	{
		this.issuer.setBytes(issuer);
	}

	public void setOwner(byte[] owner)
	{
		this.owner.setBytes(owner);
	}

	public void setSerial(byte[] serial)
	{
		this.serial.setBytes(serial);
	}

	public void setValue(byte[] value)
	{
		this.value.setBytes(value);
	}

}
