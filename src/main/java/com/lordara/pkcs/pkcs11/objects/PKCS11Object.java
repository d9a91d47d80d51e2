package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.x509.X509CertImpl;

import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Base of all PKCS#11 objects: holds the class attribute, the object handle and a list of custom
 * attributes.
 */
public class PKCS11Object implements PKCS11Constants
{
	/**
	 * Handle 0 means the object has not been read from a token.
	 */
	protected long objectHandle = 0;
	protected LongAttribute objectClass;

	/**
	 * vector for storing custom PKCS#11 attributes.
	 */
	private Vector customAttributes;

	public PKCS11Object()
	{
		// attribute type 0 is the object class
		this.objectClass = new LongAttribute(0L);

		customAttributes = new Vector(10);
	}

	public PKCS11Object(long aClass)
	{
		this();
		setObjectClass(aClass);
	}

	/**
	 * Loads the class attribute and keeps the handle for later calls.
	 */
	protected PKCS11Object(PKCS11 module, long sessionHandle, 
		long objectHandle)
		throws PKCS11Exception
	{
		this();
		this.objectHandle = objectHandle;
		loadAttribute(module, sessionHandle, objectHandle, objectClass);
	}

	/**
	 * Internal facility for loading PKCS11Attributes.
	 * @param module PKCS11 module.
	 * @param sessionHandle session handle.
	 * @param objectHandle PKCS#11 object handle.
	 * @param attribute the loaded PKCS11Attribute.
	 * @throws PKCS11Exception PKCS11 exception.
	 */
	protected final static void loadAttribute(PKCS11 module,
		long sessionHandle, long objectHandle, PKCS11Attribute attribute)
		throws PKCS11Exception
	{
		// Reads one attribute. CKR_ATTRIBUTE_TYPE_INVALID marks it not present.
		// CKR_ATTRIBUTE_SENSITIVE marks it present and sensitive and leaves its value unchanged.
		// Any other error is rethrown.
		if(module == null)
			throw new PKCS11Exception("PKCS11 module must not be null");
		if(attribute == null)
			throw new PKCS11Exception("PKCS11Attribute must not be null");

		CK_ATTRIBUTE attr;
		long attributeType;

		attributeType = attribute.getType();
		
		try {
			// One attribute per call, so each object costs one token call per attribute.
			attr = module.C_GetAttributeValue
				(sessionHandle, objectHandle,
				 new long[]{attributeType})[0];
			attribute.setCkAttribute(attr);
			attribute.setPresent(true);
			attribute.setSensitive(false);

		} catch(PKCS11Exception e) {
			if(e.getErrorCode() == PKCS11Constants.CKR_ATTRIBUTE_TYPE_INVALID) {
				attribute.setPresent(false);
				attribute.setSensitive(false);
			} else if(e.getErrorCode() == PKCS11Constants.CKR_ATTRIBUTE_SENSITIVE) {
				attribute.setPresent(true);
				attribute.setSensitive(true);
			} else {
				throw e;
			}
		}
	}

	/**
	 * get an array of CK_ATTRIBUTE from PKCS11Object instance.
	 * @param obj PKCS11 object
	 * @return an array filled out with CK_ATTRIBUTE list values
	 */
	public static CK_ATTRIBUTE [] getCkAttributes(PKCS11Object obj) 
	{
		Vector v = null;
		if (obj != null){
			v = obj.getCkAttributes();
		}

		if(v == null)
			return null;
	
		// Elements that are not CK_ATTRIBUTE become null, so positions match the vector.
		CK_ATTRIBUTE [] arrCK = new CK_ATTRIBUTE[v.size()];

		for(int i = 0; i < v.size();i++) {
			if(v.elementAt(i) instanceof CK_ATTRIBUTE) {
				arrCK[i] = (CK_ATTRIBUTE)v.elementAt(i);
			}else
				arrCK[i] = null;
		}
	
		return arrCK;
	}

	public static PKCS11Object getInstance(PKCS11 module, 
		long sessionHandle, long objectHandle)
		throws PKCS11Exception
	{
		CK_ATTRIBUTE []ckAttr = null;
		PKCS11Object obj = null;
		long objectClass;

		// Reads the class attribute and dispatches on it. Unknown classes return null.
		ckAttr = module.C_GetAttributeValue(sessionHandle,
			objectHandle,
			new long[] {0L});
		objectClass = ckAttr[0].getLong();

		if(objectClass == CKO_CERTIFICATE) {
			obj = Certificate.getInstance(module, 
				sessionHandle, objectHandle);
		} else if(objectClass == CKO_PRIVATE_KEY) {
			obj = PrivateKey.getInstance(module, 
				sessionHandle, objectHandle);
		} else if(objectClass == CKO_PUBLIC_KEY) {
			obj = PublicKey.getInstance(module, 
				sessionHandle, objectHandle);
		} else if(objectClass == CKO_DATA) {
			obj = Data.getInstance(module, 
				sessionHandle, objectHandle);
		} else if(objectClass == CKO_SECRET_KEY) {
			obj = SecretKey.getInstance(module, 
				sessionHandle, objectHandle);
		}

		if(obj != null)
			obj.setObjectHandle(objectHandle);
		return obj;
	}

	/**
	 * Key types other than public, private or secret return null.
	 */
	public static PKCS11Object getInstance(java.security.Key key) 
	throws PKCS11Exception, CloneNotSupportedException
	{
			PKCS11Object keyObj = null;
			if(key instanceof java.security.PublicKey) {
				keyObj = PublicKey.getInstance(
					(java.security.PublicKey)key);
			}else if(key instanceof java.security.PrivateKey) {
				keyObj = 
					PrivateKey.getInstance(
					(java.security.PrivateKey)key);
			}else if(key instanceof javax.crypto.SecretKey) {
				keyObj = SecretKey.getInstance(
					(javax.crypto.SecretKey)key);
			}
			return keyObj;
	}

	/**
	 * Returns null for anything that is not an X.509 certificate. Other X.509 implementations are
	 * re-encoded and parsed. Any failure becomes PKCS11Exception and the cause is dropped.
	 */
	public static PKCS11Object getInstance(java.security.cert.Certificate cert) 
	throws PKCS11Exception
	{
		PKCS11Object certObj = null;
		if(cert instanceof X509Certificate) {
			X509CertImpl tmpCert;
			byte[] byteCert;
			try{
				if (cert instanceof X509CertImpl) {
					tmpCert = (X509CertImpl)cert;
				}else{
					byteCert =cert.getEncoded();
					tmpCert = new X509CertImpl(byteCert);
				}
			}catch(Exception e){
				throw new PKCS11Exception("X509 decoding fail!!");
			}
			
			certObj = X509PublicKeyCertificate.getInstance(tmpCert);
		}
		return certObj;
	}

	protected void setObjectHandle(long handle)
	{
		objectHandle = handle;
	}

	/**
	 * clear CK attributes.
	 */
	public void clear()
	{
		// Clears only the custom list; the typed attributes are untouched.
		customAttributes.clear();
	}

	/**
	 * convert PKCS#11 Object to vector of CK_ATTRIBUTE.
	 * in here, it can return custom attribute list.
	 * @return request custom attribute list.
	 */
	public Vector getCkAttributes()
	{
		// A non-empty custom list is returned as is, not copied, in place of the class attribute.
		if ( customAttributes.size() > 0 )
			return customAttributes;

		Vector vector = new Vector(20);

		if(objectClass.isPresent())
			vector.addElement(objectClass.getCkAttribute());
		
		return vector;
	}

	public LongAttribute getObjectClass()
	{
		return objectClass;
	}

	public long getObjectHandle()
	{
		return objectHandle;
	}

	/**
	 * put long attribute.
	 * @param type attribute type.
	 * @param value attribute value.
	 */
	public void put(long type, long value)
	{
		// Each put appends. A second put of the same type keeps both entries.
		CK_ATTRIBUTE attr = new CK_ATTRIBUTE();
		attr.type = type;
		attr.value = new Long(value);
		customAttributes.addElement(attr);
	}
	
	/**
	 * put string attribute.
	 * @param type attribute type.
	 * @param value string value.
	 */
	public void put(long type, String value)
	{
		CK_ATTRIBUTE attr = new CK_ATTRIBUTE();
		attr.type = type;
		attr.value = value;
		customAttributes.addElement(attr);
	}
	
	/**
	 * put boolean attribute.
	 * @param type attribute type.
	 * @param value boolean value.
	 */
	public void put(long type, boolean value)
	{
		CK_ATTRIBUTE attr = new CK_ATTRIBUTE();
		attr.type = type;
		attr.value = new Boolean(value);
		customAttributes.addElement(attr);
	}
	
	/**
	 * put byte[] attribute.
	 * @param type attribute type.
	 * @param value byte[] value.
	 */
	public void put(long type, byte[] value)
	{
		CK_ATTRIBUTE attr = new CK_ATTRIBUTE();
		attr.type = type;
		attr.value = value;
		customAttributes.addElement(attr);
	}

	public void setObjectClass(long objectClass)
	{
		this.objectClass.setLongValue(objectClass);
	}
}
