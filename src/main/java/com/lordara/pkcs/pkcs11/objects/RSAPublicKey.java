/*
 * Models an RSA public key as modulus, modulus bit length and public exponent on top of PublicKey.
 * Instances come empty from the no-arg constructor, from a token object through getInstance and
 * the protected constructor, or from a java.security RSA public key. getCkAttributes turns the
 * present attributes into a list, and getAsPublicKey goes the other way, rebuilding a java key
 * from modulus and exponent through a KeyFactory.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Vector;

/**
 * This class represents an RSA public key.
 */
public class RSAPublicKey extends PublicKey
{
  
    // RSA specific attributes
    protected ByteArrayAttribute modulus;
    /**
     * The bit length is a long attribute, unlike the two byte-array values.
     */
    protected LongAttribute modulusBits;
    protected ByteArrayAttribute publicExponent;

    public RSAPublicKey()
    {
        
        setKeyType(0L);
        
        modulus = new ByteArrayAttribute(288L);
        modulusBits = new LongAttribute(289L);
        publicExponent = new ByteArrayAttribute(290L);

    }

    /**
     * Used by the factory methods.
     */
    protected RSAPublicKey(PKCS11 p11, long sessionHandle, long objectHandle)
            throws PKCS11Exception
    {
        // The superclass loads its attributes from the same handles before the three RSA
        // attributes are created and loaded.
        super(p11, sessionHandle, objectHandle);
        
        setKeyType(0L);
        
        modulus = new ByteArrayAttribute(288L);
        modulusBits = new LongAttribute(289L);
        publicExponent = new ByteArrayAttribute(290L);

        loadAttribute(p11, sessionHandle, objectHandle, modulus);
        loadAttribute(p11, sessionHandle, objectHandle, modulusBits);
        loadAttribute(p11, sessionHandle, objectHandle, publicExponent);
    }

    public RSAPublicKey(java.security.PublicKey pubKey) throws InvalidKeyException{
    	// this() creates the attribute objects the following lines write to.
    	this();
    	if(pubKey instanceof java.security.interfaces.RSAPublicKey ==false){
    		throw new InvalidKeyException("Not RSA PublicKey");
    	}
    	java.security.interfaces.RSAPublicKey pk = (java.security.interfaces.RSAPublicKey) pubKey;
		BigInteger m = pk.getModulus();
		modulus.setBigInteger(m);
		// The bit length is marked absent instead of being computed from the modulus, so
		// getCkAttributes leaves it out.
		modulusBits.setPresent(false);
		publicExponent.setBigInteger(pk.getPublicExponent());
    }

    @Override
    public java.security.PublicKey getAsPublicKey() throws
    	InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException{
		// Both values are needed for the spec; if either is absent the method throws
		// InvalidKeyException.
		if(!modulus.isPresent() || !publicExponent.isPresent()){
			throw new InvalidKeyException("Can't convert to java.security.PublicKey");
		}
    	BigInteger modulus = this.modulus.getBigInteger();
    	BigInteger publicExponent = this.publicExponent.getBigInteger();
    	RSAPublicKeySpec keyspec = new RSAPublicKeySpec(modulus, publicExponent);
    	try{
    		// The factory comes from one named provider; a NoSuchProviderException is rethrown as
    		// NoSuchAlgorithmException with the same message, so callers see only the declared
    		// exceptions.
    		KeyFactory kf = KeyFactory.getInstance("RSA", "Lordara");
    		return kf.generatePublic(keyspec);
    	}catch(NoSuchProviderException e){
    		throw new NoSuchAlgorithmException(e.getMessage());
    	}
    }

    public static PKCS11Object getInstance(PKCS11 p11, long session, long object)
        throws PKCS11Exception
    {
        return new RSAPublicKey(p11,session,object);
    }

    @Override
    public Vector getCkAttributes()
    {
        // Order is superclass attributes, then modulus, modulus bits and public exponent, each
        // only if present.
        Vector attrs = super.getCkAttributes();
         
        if(modulus.isPresent())
        {
            attrs.addElement(modulus.getCkAttribute());
        }
        
        if(modulusBits.isPresent())
        {
            attrs.addElement(modulusBits.getCkAttribute());
        }        
        
        if(publicExponent.isPresent())
        {
            attrs.addElement(publicExponent.getCkAttribute());
        }        
         
        return attrs;
    }

	public ByteArrayAttribute getModulus()
	{
		return modulus;
	}
    
	public LongAttribute getModulusBits()
	{
		return modulusBits;
	}
    
	public ByteArrayAttribute getPublicExponent()
	{
		return publicExponent;
	}

	public void setModulus(BigInteger modulus)
	{
		this.modulus.setBigInteger(modulus);
	}

	/**
	 * The bit count is stored as given and is not checked against the modulus.
	 */
	public void setModulusBits(long modulusBits)
	{
		this.modulusBits.setLongValue(modulusBits);
	}

	public void setPublicExponent(BigInteger publicExponent)
	{
		this.publicExponent.setBigInteger(publicExponent);
	}

}
