package com.lordara.license.crypto.asn1;

import java.io.IOException;

/**
 * Base64 형식 오류.
 */
public class Base64Exception extends IOException
{
	public Base64Exception(String msg)
	{
		super(msg);
	}
}
