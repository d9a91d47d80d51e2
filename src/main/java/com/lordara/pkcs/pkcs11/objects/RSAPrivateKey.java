/*
 * Models an RSA private key as eight byte-array attributes on top of PrivateKey. A key can start
 * empty for the setters to fill, be read from a token object through getInstance and the protected
 * constructor, or be copied from a java.security RSA private key. getCkAttributes appends only the
 * attributes that report present after the superclass list, so the result describes just what was
 * set or loaded. The getters and setters share the same attribute objects.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Vector;

/**
 * This class represents an RSA private key.
 */
public class RSAPrivateKey extends PrivateKey
{

	// RSA Specific attributes
    protected ByteArrayAttribute modulus;
	protected ByteArrayAttribute privateExponent;
    /**
     * prime1, prime2, exponent1, exponent2 and coefficient are filled from a java key only when it
     * is an RSAPrivateCrtKey.
     */
    protected ByteArrayAttribute prime1; 
    protected ByteArrayAttribute prime2; 
    protected ByteArrayAttribute exponent1;
    protected ByteArrayAttribute exponent2;
    protected ByteArrayAttribute coefficient;
    protected ByteArrayAttribute publicExponent;
	
	/**
	 * Creates every attribute with its type number and sets key type 0, leaving values for the
	 * setters; the java-key constructor reuses this through this().
	 */
	public RSAPrivateKey()
	{
	    setKeyType(0L);
        
        modulus = new ByteArrayAttribute(288L);
        publicExponent = new ByteArrayAttribute(290L);
        privateExponent = new ByteArrayAttribute(291L);
        prime1 = new ByteArrayAttribute(292L);
        prime2 = new ByteArrayAttribute(293L);
        exponent1 = new ByteArrayAttribute(294L);
        exponent2 = new ByteArrayAttribute(295L);
        coefficient = new ByteArrayAttribute(296L);
	}

    /**
     * Used by the factory methods.
     */
    protected RSAPrivateKey(PKCS11 p11, long sessionHandle, long objectHandle) throws PKCS11Exception
	{
        // The superclass constructor runs on the same session and object handles before this class
        // creates and loads its own attributes.
        super(p11,sessionHandle,objectHandle);
        
        // The key type is set after the superclass constructor has finished, so this call comes
        // last.
        setKeyType(0L);

        modulus = new ByteArrayAttribute(288L);
        publicExponent = new ByteArrayAttribute(290L);
        privateExponent = new ByteArrayAttribute(291L);
        prime1 = new ByteArrayAttribute(292L);
        prime2 = new ByteArrayAttribute(293L);
        exponent1 = new ByteArrayAttribute(294L);
        exponent2 = new ByteArrayAttribute(295L);
        coefficient = new ByteArrayAttribute(296L);
        
        // The attribute objects must exist before these calls, which read each value from the
        // token object in turn; a PKCS11Exception from any of them ends construction.
        loadAttribute(p11, sessionHandle, objectHandle, modulus);
        loadAttribute(p11, sessionHandle, objectHandle, publicExponent);
        loadAttribute(p11, sessionHandle, objectHandle, privateExponent);
        loadAttribute(p11, sessionHandle, objectHandle, prime1);
        loadAttribute(p11, sessionHandle, objectHandle, prime2);
        loadAttribute(p11, sessionHandle, objectHandle, exponent1);
        loadAttribute(p11, sessionHandle, objectHandle, exponent2);
        loadAttribute(p11, sessionHandle, objectHandle, coefficient);
	}
    
    public RSAPrivateKey(java.security.PrivateKey privateKey)
    	throws InvalidKeyException
    {
        // this() creates all attribute objects first, so the setBigInteger calls below have
        // objects to write to.
        this();
        // Any key that does not implement the RSA private key interface is rejected before any
        // value is copied.
        if(privateKey instanceof java.security.interfaces.RSAPrivateKey ==false){
        	throw new InvalidKeyException("Not RSA Privatekey");
        }
        java.security.interfaces.RSAPrivateKey pk = (java.security.interfaces.RSAPrivateKey) privateKey;
        // Modulus and private exponent are on every RSA private key interface, so they are copied
        // in all cases.
        modulus.setBigInteger(pk.getModulus());
        privateExponent.setBigInteger(pk.getPrivateExponent());
        // For a plain RSA private key the public exponent and the five CRT values stay as this()
        // created them, and getCkAttributes adds them only if they report present.
        if(pk instanceof RSAPrivateCrtKey){
        	RSAPrivateCrtKey rsapk = (RSAPrivateCrtKey) pk;
        	publicExponent.setBigInteger(rsapk.getPublicExponent());
        	prime1.setBigInteger(rsapk.getPrimeP());
        	prime2.setBigInteger(rsapk.getPrimeQ());
        	exponent1.setBigInteger(rsapk.getPrimeExponentP());
        	exponent2.setBigInteger(rsapk.getPrimeExponentQ());
        	coefficient.setBigInteger(rsapk.getCrtCoefficient());
        }
        
    }

    /**
     * Returns the general PKCS11Object type so this factory fits the same signature as the other
     * key factories.
     */
    public static PKCS11Object getInstance(PKCS11 p11,
                                           long session,
                                           long object) throws PKCS11Exception
    {
        return new RSAPrivateKey(p11, session, object);
    }

    @Override
    public Vector getCkAttributes()
    {
        // Order is superclass attributes, then modulus, public exponent, private exponent, both
        // primes, both exponents and coefficient, each only if present.
        Vector attrs = super.getCkAttributes();
                
        if(modulus.isPresent())
        {
            attrs.addElement(modulus.getCkAttribute());
        }

        if(publicExponent.isPresent())
        {
            attrs.addElement(publicExponent.getCkAttribute());
        }
        
        if(privateExponent.isPresent())
        {
            attrs.addElement(privateExponent.getCkAttribute());
        }
        
        if(prime1.isPresent())
        {
            attrs.addElement(prime1.getCkAttribute());
        }
        
        if(prime2.isPresent())
        {
            attrs.addElement(prime2.getCkAttribute());
        }

        if(exponent1.isPresent())
        {
            attrs.addElement(exponent1.getCkAttribute());
        }

        if(exponent2.isPresent())
        {
            attrs.addElement(exponent2.getCkAttribute());
        }
        
        if(coefficient.isPresent())
        {
            attrs.addElement(coefficient.getCkAttribute());
        }
        
        return attrs;
    }

	/**
	 * Getters return the attribute objects held by this key, so changes a caller makes through
	 * them affect this key.
	 */
	public ByteArrayAttribute getCoefficient()
	{
		return coefficient;
	}

	public ByteArrayAttribute getExponent1()
	{
		return exponent1;
	}

	public ByteArrayAttribute getExponent2()
	{
		return exponent2;
	}

	public ByteArrayAttribute getModulus()
	{
		return modulus;
	}

	public ByteArrayAttribute getPrime1()
	{
		return prime1;
	}

	public ByteArrayAttribute getPrime2()
	{
		return prime2;
	}

	public ByteArrayAttribute getPrivateExponent()
	{
		return privateExponent;
	}

	public ByteArrayAttribute getPublicExponent()
	{
		return publicExponent;
	}

	/**
	 * Setters write through the existing attribute object with setBigInteger instead of replacing
	 * it, so references from the getters stay in step.
	 */
	public void setCoefficient(BigInteger coefficient)
	{
		this.coefficient.setBigInteger(coefficient);
	}

	public void setExponent1(BigInteger exponent1)
	{
		this.exponent1.setBigInteger(exponent1);
	}

	public void setExponent2(BigInteger exponent2)
	{
		this.exponent2.setBigInteger(exponent2);
	}

	public void setModulus(BigInteger modulus)
	{
		this.modulus.setBigInteger(modulus);
	}

	public void setPrime1(BigInteger prime1)
	{
		this.prime1.setBigInteger(prime1);
	}

	public void setPrime2(BigInteger prime2)
	{
		this.prime2.setBigInteger(prime2);
	}

	public void setPrivateExponent(BigInteger privateExponent)
	{
		this.privateExponent.setBigInteger(privateExponent);
	}

	public void setPublicExponent(BigInteger publicExponent)
	{
		this.publicExponent.setBigInteger(publicExponent);
	}

}
