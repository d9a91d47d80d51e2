package com.lordara.cpv.exception;

import com.lordara.core.exception.INICoreException;

/**
 * Path Validation Exception
 * @see    com.lordara.core.exception.INICoreException
 */
public class PathValidateException extends
        INICoreException
{
	protected Exception cause;

    /** Path Validation Exception construction.
     *	<pre>
     *	PathValidateException e = new PathValidateException();
     *	</pre>
     */
    public PathValidateException()
    {
        super();
    }

    /**
     * Path Validation Exception construction.
     *	<pre>
     *	PathValidateException e = new PathValidateException(cause);
     *	</pre>
     */
    public PathValidateException(Exception cause)
    {
        super(cause.getMessage());
        this.cause = cause;
    }
    
    public PathValidateException(String msg)
    {
    	super(msg);
    }
    
    public Exception getCauseException()
    {
    	return cause;
    }
}
