/*
 * Tracks how far decoding has moved through one encoded element, whose length is either known or
 * indefinite (-1).
 */
package com.lordara.asn1;

class DecodeLimit
{
	int length;
	int start;
	
	public DecodeLimit(int endAddr, int length, int startAddr)
	{
		this.length = length;
		this.start = startAddr;
	}
	
	public boolean isIndefinite()
	{
		return length == -1; // -1 marks an indefinite length
	}
	
	public boolean isAtEnd(int currentAddr)
	{
		// Positions count from start: going past length throws, and landing exactly on it means
		// the element is done.
		if (currentAddr - start > length)
			throw new ASN1Exception("Fatal decoding error. read too much");
		
		return currentAddr - start == length;		
	}
}
