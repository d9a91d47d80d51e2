/*
 * A PathValidateException subtype built with no argument, a wrapped exception or a message.
 */
package com.lordara.cpv.exception;

public class CRLException extends PathValidateException
{
	
	public CRLException()
	{
		super();
	}
	public CRLException(Exception ce)
	{
		super(ce);
	}
	public CRLException(String msg)
	{
		super(msg);
	}
}
