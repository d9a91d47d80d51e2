package com.lordara.asn1;

/**
 * Thrown if an argument contains unexpected characters. 
 * 
 *  
 */
public class IllegalCharactersException extends ASN1Exception
{
	public IllegalCharactersException(String type, String illegal)
	{
		// Message reads: 'value' contains illegal <type> characters.
		super("'" + illegal + "'" + " contains illegal " + type + " characters");
	}
}
