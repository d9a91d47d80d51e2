package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.x509.X509CertImpl;

import java.util.Vector;

/**
 * An X.509 public key certificate object: subject, issuer, serial number and the DER value.
 */
public class X509PublicKeyCertificate extends Certificate
{
	protected ByteArrayAttribute subject;
	protected ByteArrayAttribute issuer;
	protected ByteArrayAttribute serial;
	protected ByteArrayAttribute value;

	public X509PublicKeyCertificate()
	{
		setCertificateType(PKCS11Constants.CKC_X_509);
		subject = new ByteArrayAttribute(PKCS11Constants.CKA_SUBJECT);
		issuer = new ByteArrayAttribute(PKCS11Constants.CKA_ISSUER);
		serial = new ByteArrayAttribute(PKCS11Constants.CKA_SERIAL_NUMBER);
		value = new ByteArrayAttribute(PKCS11Constants.CKA_VALUE);
	}

	protected X509PublicKeyCertificate(PKCS11 p11, long sessionHandle, long objectHandle)
			throws PKCS11Exception
	{
		super(p11, sessionHandle, objectHandle);
		subject = new ByteArrayAttribute(PKCS11Constants.CKA_SUBJECT);
		issuer = new ByteArrayAttribute(PKCS11Constants.CKA_ISSUER);
		serial = new ByteArrayAttribute(PKCS11Constants.CKA_SERIAL_NUMBER);
		value = new ByteArrayAttribute(PKCS11Constants.CKA_VALUE);
		loadAttribute(p11, sessionHandle, objectHandle, subject);
		loadAttribute(p11, sessionHandle, objectHandle, issuer);
		loadAttribute(p11, sessionHandle, objectHandle, serial);
		loadAttribute(p11, sessionHandle, objectHandle, value);
	}

	public static PKCS11Object getInstance(PKCS11 p11, long session, long object) throws PKCS11Exception
	{
		return new X509PublicKeyCertificate(p11, session, object);
	}

	/** The object for a certificate, to be created on a token. */
	public static PKCS11Object getInstance(X509CertImpl cert) throws PKCS11Exception
	{
		X509PublicKeyCertificate obj = new X509PublicKeyCertificate();
		try
		{
			obj.subject.setBytes(cert.getSubjectName().getEncoded());
			obj.issuer.setBytes(((com.lordara.asn1.useful.Name)cert.getIssuerDN()).getEncoded());
			obj.serial.setBigInteger(cert.getSerialNumber());
			obj.value.setBytes(cert.getEncoded());
		}
		catch (Exception e)
		{
			throw new PKCS11Exception(e.toString());
		}
		return obj;
	}

	@Override
	public Vector getCkAttributes()
	{
		Vector attrs = super.getCkAttributes();
		if (subject.isPresent())
			attrs.addElement(subject.getCkAttribute());
		if (issuer.isPresent())
			attrs.addElement(issuer.getCkAttribute());
		if (serial.isPresent())
			attrs.addElement(serial.getCkAttribute());
		if (value.isPresent())
			attrs.addElement(value.getCkAttribute());
		return attrs;
	}
}
