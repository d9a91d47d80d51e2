package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;

/**
 * This class represents a SEED secret key.
 */
public class SEEDKey extends SecretKey
{

	protected ByteArrayAttribute value;

	public SEEDKey()
	{
		setKeyType(3728959909L);
		value = new ByteArrayAttribute(17L);
	}


    /**
     * Used by the factory methods.
     */
	protected SEEDKey(PKCS11 p11,
					 long sessionHandle,
					 long objectHandle) throws PKCS11Exception
	{
        super(p11,sessionHandle,objectHandle);
		setKeyType(3728959909L);
		value = new ByteArrayAttribute(17L);

		loadAttribute(p11, sessionHandle, objectHandle, value);
    }


	/**
	 * Takes the encoded bytes of any secret key without checking its algorithm. Only the length is
	 * validated, by setValue.
	 */
	public SEEDKey(javax.crypto.SecretKey secretKey) throws InvalidKeyException
	{
		this();
		setValue(secretKey.getEncoded());
	}


    public static PKCS11Object getInstance(PKCS11 p11,
										   long session,
										   long object) throws PKCS11Exception
    {
        return new SEEDKey(p11, session, object);
    }

	/**
	 * Convert this PKCS11Object to a javax.crypto.SecretKey
	 * object.
	 *
	 * @return A javax.crypto.SecretKey representation of this object.
	 * @throws InvalidKeyException If the key value is not present
	 */
	public javax.crypto.SecretKey getAsSecretKey()
		throws InvalidKeyException
	{
		if(!value.isPresent())
		{
			throw new InvalidKeyException("Can't convert to javax.crypto.SecretKey");
		}
		byte[] keyBytes = value.getBytes();
		// The resulting key reports the algorithm name "SEED". SecretKey.getInstance matches
		// "SEED", so this name maps back to SEEDKey.
		return new SecretKeySpec(keyBytes, "SEED");
	}


	@Override
	public Vector getCkAttributes()
	{
		Vector attrs = super.getCkAttributes();

		if(value.isPresent())
		{
			attrs.addElement(value.getCkAttribute());
		}

		return attrs;
	}

	public ByteArrayAttribute getValue()
	{
		return value;
	}

	/**
	 * Exactly 16 bytes are accepted. Any other length throws InvalidKeyException with no message,
	 * and a null array throws NullPointerException.
	 */
	public void setValue(byte[] value) throws InvalidKeyException
	{
		if (value.length != 16) {
			throw new InvalidKeyException();
		}
		this.value.setBytes(value);
	}

}
