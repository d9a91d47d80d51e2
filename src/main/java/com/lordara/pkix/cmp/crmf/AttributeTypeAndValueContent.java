package com.lordara.pkix.cmp.crmf;

/**
 * The AttributeTypeAndValueContent interface signifies the 'Value' part 
 * of an AttributeTypeAndValue type.
 */
public interface AttributeTypeAndValueContent
{
	/**
	 * Creates a BER encoded byte array.
	 */
    public byte[] getEncoded();
}
