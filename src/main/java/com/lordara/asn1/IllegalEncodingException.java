package com.lordara.asn1;

/**
 * Thrown if an encoding is not valid for a given CharacterString.
 *
 */
public class IllegalEncodingException extends Exception
{
	/**
	 * With no message, getMessage returns null.
	 */
	public IllegalEncodingException()
	{

	}

	public IllegalEncodingException(String msg)
	{
		super(msg);
	}
}
