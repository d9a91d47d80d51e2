/*
 * Holds the usage and protection flags shared by secret keys and dispatches to concrete key
 * classes. One getInstance reads a token object's key type and hands off to the matching subclass
 * factory. The other maps a JCA secret key's algorithm name to a subclass constructor. Both
 * constructors set object class 4 and create ten boolean attributes, and the token constructor
 * then loads each from the given session and object. getCkAttributes appends whichever flags are
 * present to the superclass list.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;
import java.util.Vector;

/**
 * This class represents a secret key but does not
 * represent a specific algorithm. 
 */
public class SecretKey extends Key {

	/**
	 * Each flag is a BooleanAttribute whose presence is tracked apart from its value, so
	 * getCkAttributes can skip flags that were never set or loaded.
	 */
	protected BooleanAttribute sensitive;
	protected BooleanAttribute encrypt;
	protected BooleanAttribute decrypt;
	protected BooleanAttribute wrap;
	protected BooleanAttribute unwrap;
	protected BooleanAttribute sign;
	protected BooleanAttribute verify;
	protected BooleanAttribute extractable;
	protected BooleanAttribute alwaysSensitive;
	protected BooleanAttribute neverExtractable;

	/**
	 * Creates the flags with their type numbers, leaving values for the setters or for a subclass
	 * constructor.
	 */
	public SecretKey()
	{
        setObjectClass(4L);
		sensitive = new BooleanAttribute(259L);
		encrypt = new BooleanAttribute(260L);
		decrypt = new BooleanAttribute(261L);
		sign = new BooleanAttribute(264L);
		verify = new BooleanAttribute(266L);
		wrap = new BooleanAttribute(262L);
		unwrap = new BooleanAttribute(263L);
		extractable = new BooleanAttribute(354L);
		alwaysSensitive = new BooleanAttribute(357L);
		neverExtractable = new BooleanAttribute(356L);
	}

    /**
     * Used by the factory methods.
     */
    protected SecretKey(PKCS11 p11, long sessionHandle, long objectHandle)
        throws PKCS11Exception
    {
        // The superclass constructor runs first on the same handles, then the flags are created
        // and loaded in the order below.
        super(p11,sessionHandle,objectHandle);
        setObjectClass(4L);
		sensitive = new BooleanAttribute(259L);
		encrypt = new BooleanAttribute(260L);
		decrypt = new BooleanAttribute(261L);
		sign = new BooleanAttribute(264L);
		verify = new BooleanAttribute(266L);
		wrap = new BooleanAttribute(262L);
		unwrap = new BooleanAttribute(263L);
		extractable = new BooleanAttribute(354L);
		alwaysSensitive = new BooleanAttribute(357L);
		neverExtractable = new BooleanAttribute(356L);
        
        loadAttribute(p11, sessionHandle, objectHandle, sensitive);
        loadAttribute(p11, sessionHandle, objectHandle, encrypt);
        loadAttribute(p11, sessionHandle, objectHandle, decrypt);
        loadAttribute(p11, sessionHandle, objectHandle, sign);
        loadAttribute(p11, sessionHandle, objectHandle, verify);
        loadAttribute(p11, sessionHandle, objectHandle, wrap);
        loadAttribute(p11, sessionHandle, objectHandle, unwrap);
        loadAttribute(p11, sessionHandle, objectHandle, extractable);
        loadAttribute(p11, sessionHandle, objectHandle, alwaysSensitive);
        loadAttribute(p11, sessionHandle, objectHandle, neverExtractable);

    }


    /**
     * Returns null for key types it does not handle, so callers must check the result before using
     * it.
     */
    public static PKCS11Object getInstance(PKCS11 p11,
                                           long session,
                                           long object) throws PKCS11Exception
    {
        // Find out the key type.
        long keyType = p11.C_GetAttributeValue(session, object, new long[]{256L})[0].getLong();

		// Type 16 goes to GenericSecretKey.
		if (keyType == 16L)			
			return GenericSecretKey.getInstance(p11,session,object);
	
		// Types 20 and 21 both go to DESedeKey, whose factory is also passed the type value.
		if((keyType == 20L) || (keyType == 21L))
			return DESedeKey.getInstance(p11, session, object, keyType);

		if (keyType == 19L)
			return DESKey.getInstance(p11,session,object);

		if (keyType == 17L)
			return RC2Key.getInstance(p11,session,object);

		if (keyType == 18L)
			return RC4Key.getInstance(p11,session,object);

		if (keyType == 25L)
			return RC5Key.getInstance(p11,session,object);
		
		// These eight values are listed separately but end the same way as an unknown type,
		// returning null.
		if ((keyType == 22L) ||
			(keyType == 23L) ||
			(keyType == 24L) ||
			(keyType == 26L) ||
			(keyType == 30L) ||
			(keyType == 27L) ||
			(keyType == 28L) ||
			(keyType == 29L))
		{
			// These key types are not supported.
			return null;
		}

		// The SEED type is checked last; any value matched by no branch returns null.
		if(keyType == 3728959909L)
			return SEEDKey.getInstance(p11, session, object);
		
        // Not a supported key type.
        return null;
    }
    
    public static PKCS11Object getInstance(javax.crypto.SecretKey secretKey)
		throws PKCS11Exception
	{
		// The algorithm name picks the subclass below.
		String algo = secretKey.getAlgorithm();
		String format = secretKey.getFormat();
		// Only RAW-format keys are accepted; any other format, including a null one, throws
		// PKCS11Exception.
		if(!"RAW".equals(format)){
			throw new PKCS11Exception("Unsupported Key Format : " + format);
		}
		SecretKey pkcsKey = null;
		try{
			// Names are compared case-sensitively, so "des" matches no branch and falls through to
			// GenericSecretKey.
			if(algo.equals("DESede"))
				pkcsKey = new DESedeKey(secretKey);
			else if(algo.equals("DES"))
				pkcsKey = new DESKey(secretKey);
			else if(algo.equals("RC2"))
				pkcsKey = new RC2Key(secretKey);
			else if(algo.equals("RC4"))
				pkcsKey = new RC4Key(secretKey);
			else if(algo.equals("RC5"))
				pkcsKey = new RC5Key(secretKey);
			else if(algo.equals("CAST") ||
					algo.equals("CAST3") ||
					algo.equals("CAST5") ||
					algo.equals("CAST128") ||
					algo.equals("IDEA") ||
					algo.equals("CDMF") ||
					algo.equals("SKIPJACK") ||
					algo.equals("BATON") ||
					algo.equals("JUNIPER"))
				// don't support these algorithms
				pkcsKey = null;
			else if(algo.equals("SEED"))
				pkcsKey = new SEEDKey(secretKey);
			else
				pkcsKey = new GenericSecretKey(secretKey);
			// For the names in the unsupported group this returns null rather than throwing.
			return pkcsKey;
		}catch(InvalidKeyException e){
			// An InvalidKeyException from a subclass constructor becomes a PKCS11Exception naming
			// the algorithm; for example a 24-byte "SEED" key fails the 16-byte length check in
			// SEEDKey.setValue and lands here.
			throw new PKCS11Exception("Unsupported Key Type : " +
				secretKey.getAlgorithm());
		}
	}
	
    /**
     * Retrieve the present attributes of this object as a vector.
     * 
     * @return the attributes of this object.
     */
    @Override
    public Vector getCkAttributes()
    {
		// Order is superclass attributes, then sensitive, encrypt, decrypt, sign, verify, wrap,
		// unwrap, extractable, always-sensitive and never-extractable, each only if present.
		Vector attrs = super.getCkAttributes();


		if(sensitive.isPresent())
		{
			attrs.addElement(sensitive.getCkAttribute());
		}

		if(encrypt.isPresent())
		{
			attrs.addElement(encrypt.getCkAttribute());
		}

		if(decrypt.isPresent())
		{
			attrs.addElement(decrypt.getCkAttribute());
		}

		if(sign.isPresent())
		{
			attrs.addElement(sign.getCkAttribute());
		}

		if(verify.isPresent())
		{
			attrs.addElement(verify.getCkAttribute());
		}

		if(wrap.isPresent())
		{
			attrs.addElement(wrap.getCkAttribute());
		}

		if(unwrap.isPresent())
		{
			attrs.addElement(unwrap.getCkAttribute());
		}

		if(extractable.isPresent())
		{
			attrs.addElement(extractable.getCkAttribute());
		}

		if(alwaysSensitive.isPresent())
		{
			attrs.addElement(alwaysSensitive.getCkAttribute());
		}

		if(neverExtractable.isPresent())
		{
			attrs.addElement(neverExtractable.getCkAttribute());
		}



		return attrs;
    }


	/**
	 * These accessors return the attribute objects, so a caller should check isPresent before
	 * reading a value.
	 */
	public BooleanAttribute isAlwaysSensitive()
	{
		return alwaysSensitive;
	}

	public BooleanAttribute isExtractable()
	{
		return extractable;
	}

	public BooleanAttribute isNeverExtractable()
	{
		return neverExtractable;
	}

	public BooleanAttribute isSensitive()
	{
		return sensitive;
	}

	/**
	 * Setters write through the existing attribute objects with setBooleanValue.
	 */
	public void setAlwaysSensitive(boolean alwaysSensitive)
	{
		this.alwaysSensitive.setBooleanValue(alwaysSensitive);
	}


	public void setDecrypt(boolean decrypt)
	{
		this.decrypt.setBooleanValue(decrypt);
	}


	public void setEncrypt(boolean encrypt)
	{
		this.encrypt.setBooleanValue(encrypt);
	}


	public void setExtractable(boolean extractable)
	{
		this.extractable.setBooleanValue(extractable);
	}


	public void setNeverExtractable(boolean neverExtractable)
	{
		this.neverExtractable.setBooleanValue(neverExtractable);
	}


	public void setSensitive(boolean sensitive)
	{
		this.sensitive.setBooleanValue(sensitive);
	}


	public void setSign(boolean sign)
	{
		this.sign.setBooleanValue(sign);
	}


	public void setUnwrap(boolean unwrap)
	{
		this.unwrap.setBooleanValue(unwrap);
	}


	public void setVerify(boolean verify)
	{
		this.verify.setBooleanValue(verify);
	}


	public void setWrap(boolean wrap)
	{
		this.wrap.setBooleanValue(wrap);
	}

	/**
	 * The six usage flags are read through these accessors, which return the attribute objects.
	 */
	public BooleanAttribute usageDecrypt(){return decrypt;}
	public BooleanAttribute usageEncrypt(){return encrypt;}
	public BooleanAttribute usageSign(){return sign;}
	public BooleanAttribute usageUnwrap(){return unwrap;}
	public BooleanAttribute usageVerify(){return verify;}
	public BooleanAttribute usageWrap(){return wrap;}
}
