/*
 * A PathValidateException subtype built from a message alone.
 */
package com.lordara.cpv.exception;

public class BasicConstraintsViolateException extends PathValidateException
{
	
	public BasicConstraintsViolateException(String msg)
	{
		super(msg);
	}
}
