package com.lordara.pkcs.pkcs11.objects;

/**
 * A representation of a PKCS#11 string attribute.
 */
public class StringAttribute extends PKCS11Attribute
{
    /**
     * Create the attribute with the specified attribute type
     * number.
     * 
     * @param type The attribute number of this object.
     */
    public StringAttribute(long type)
    {
        super(type);
    }
    
    public String getStringValue()
    {
        return (String) ckAttribute.value;
    }
    
    public void setStringValue(String value)
    {
        // Null only clears the present flag. The previous string stays in ckAttribute.value, and
        // getStringValue still returns it.
        if(value == null)
        {
            setPresent(false);
        }
        else
        {
            setPresent(true);
            ckAttribute.value = new String(value);   
        }              
    }
}
