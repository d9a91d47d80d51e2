/*
 * Adds token, private, label and modifiable attributes to PKCS11Object. The four fields are
 * created at declaration, so both constructors have them ready; the token constructor calls the
 * superclass and then loads each from the given session and object. getCkAttributes appends the
 * present ones after the superclass list.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.util.Vector;

/**
 * This class provides the base functionality for storage objects.
 */
public class Storage extends PKCS11Object
{
    /**
     * Initialised before either constructor body runs, so the no-arg constructor needs no body of
     * its own.
     */
    protected BooleanAttribute tokenObject = new BooleanAttribute(1L);
    protected BooleanAttribute privateObject = new BooleanAttribute(2L);
    protected StringAttribute label = new StringAttribute(3L);
    protected BooleanAttribute modifiable = new BooleanAttribute(368L);
    
    public Storage()
    {
    }
    
    /**
     * Used by the factory methods.
     */
    protected Storage(PKCS11 p11, long sessionHandle, long objectHandle)
        throws PKCS11Exception
    {
        // The superclass loads its attributes from the same handles before the four below.
        super(p11,sessionHandle, objectHandle);            
        
        loadAttribute(p11, sessionHandle, objectHandle, tokenObject);
        loadAttribute(p11, sessionHandle, objectHandle, privateObject);
        loadAttribute(p11, sessionHandle, objectHandle, label);
        loadAttribute(p11, sessionHandle, objectHandle, modifiable);
    }
    
    /**
     * Retrieve the present attributes of this object as a vector.
     * 
     * @return the attributes of this object.
     */
    @Override
    public Vector getCkAttributes()
    {
        // Order is superclass attributes, then token, private, label and modifiable, each only if
        // present.
        Vector atts = super.getCkAttributes();
        
        if(tokenObject.isPresent())
        {
            atts.addElement(tokenObject.getCkAttribute());
        }
      
        if(privateObject.isPresent())
        {
            atts.addElement(privateObject.getCkAttribute());
        }
        
        if(label.isPresent())
        {
            atts.addElement(label.getCkAttribute());
        }
      
        if(modifiable.isPresent())
        {
            atts.addElement(modifiable.getCkAttribute());
        }
        
        return atts;
    }    
   
	public StringAttribute getLabel()
	{
		return label;
	}

	public BooleanAttribute isModifiable()
	{
		return modifiable;
	}

	public BooleanAttribute isPrivateObject()
	{
		return privateObject;
	}

	/**
	 * Returns a plain boolean, unlike the other is... accessors: an absent attribute reads as
	 * false, so "not set" and "set to false" give the same result.
	 */
	public boolean isTokenObject()
	{
		if(tokenObject.isPresent() == false)
		{
			return false;
		}
		else
		{
			return tokenObject.getBooleanValue();
		}
	}

	/**
	 * A null label marks the attribute absent through StringAttribute.setStringValue, which drops
	 * it from getCkAttributes.
	 */
	public void setLabel(String label)
	{
		this.label.setStringValue(label);
	}

	public void setModifiable(boolean modifiable)
	{
		this.modifiable.setBooleanValue(modifiable);
	}

	public void setPrivateObject(boolean privateObject)
	{
		this.privateObject.setBooleanValue(privateObject);
	}

	public void setTokenObject(boolean tokenObject)
	{
		this.tokenObject.setBooleanValue(tokenObject);
	}

}
