package com.dalleria.api;

public class RaonException extends Exception {
 
  	/** Error code */
  	int code;
 
  	/** Constructor */
  	public RaonException() { super(); }
 
  	// Creates a new RaonException.
	public RaonException(int code, String msg) {
		super(msg);
		// The message-only and no-argument constructors leave the code at zero.
		this.code = code;
  	}
 
  	// Creates a new RaonException.
  	public RaonException(String msg) { super(msg); }

  	/** Returns error code */
  	public int getCode() {
  		return code;
  	}
}
