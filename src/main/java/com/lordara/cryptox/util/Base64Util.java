package com.lordara.cryptox.util;

import java.io.IOException;

/**
 * Base64, as com.lordara.pki.util.Base64Util writes and reads it.
 */
public class Base64Util
{
	public static byte[] decode(byte[] b) throws IOException
	{
		return com.lordara.pki.util.Base64Util.decode(b);
	}

	public static byte[] encode(byte[] b) throws IOException
	{
		return com.lordara.pki.util.Base64Util.encode(b);
	}

	public static byte[] encode(byte[] b, boolean lineBreak) throws IOException
	{
		return com.lordara.pki.util.Base64Util.encode(b, lineBreak);
	}
}
