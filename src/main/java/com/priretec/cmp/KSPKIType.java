/*
 * Holds a parsed PKI message: header, body and protection bytes, each with its length, plus the
 * body tag number, all starting null or zero.
 */
package com.priretec.cmp;

public class KSPKIType {

	public KSPKIType()
	{
		header			= null;
		headerLen		= 0;
		body			= null;
		bodyLen			= 0;
		protection		= null;
		protectionLen	= 0;
		bodyType		= 0;
	}
	
	//	PKI message 
	public	byte []		header;
	public	int			headerLen;
	public	byte []		body;
	public	int			bodyLen;
	public	byte []		protection;
	public	int			protectionLen;
	public	int			bodyType;
}
