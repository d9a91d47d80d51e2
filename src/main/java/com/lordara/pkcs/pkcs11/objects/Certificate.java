package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.util.Vector;

/**
 * A certificate object (CKO_CERTIFICATE) with its certificate type.
 */
public class Certificate extends Storage
{
	protected LongAttribute certificateType;

	public Certificate()
	{
		super();
		setObjectClass(PKCS11Constants.CKO_CERTIFICATE);
		certificateType = new LongAttribute(PKCS11Constants.CKA_CERTIFICATE_TYPE);
	}

	protected Certificate(PKCS11 p11, long sessionHandle, long objectHandle) throws PKCS11Exception
	{
		super(p11, sessionHandle, objectHandle);
		setObjectClass(PKCS11Constants.CKO_CERTIFICATE);
		certificateType = new LongAttribute(PKCS11Constants.CKA_CERTIFICATE_TYPE);
		loadAttribute(p11, sessionHandle, objectHandle, certificateType);
	}

	/** An X.509 public key certificate (type 0) or attribute certificate (type 1). */
	public static PKCS11Object getInstance(PKCS11 p11, long session, long object) throws PKCS11Exception
	{
		long type = p11.C_GetAttributeValue(session, object,
				new long[] { PKCS11Constants.CKA_CERTIFICATE_TYPE })[0].getLong();
		if (type == PKCS11Constants.CKC_X_509)
			return X509PublicKeyCertificate.getInstance(p11, session, object);
		if (type == 1L)
			return X509AttributeCertificate.getInstance(p11, session, object);
		return null;
	}

	public void setCertificateType(long type)
	{
		certificateType.setLongValue(type);
	}

	@Override
	public Vector getCkAttributes()
	{
		Vector attrs = super.getCkAttributes();
		if (certificateType.isPresent())
			attrs.addElement(certificateType.getCkAttribute());
		return attrs;
	}
}
