package com.lordara.pki.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * Base64 (RFC 4648). Encoded lines are 64 characters long, each ending with a line feed, unless
 * line breaks are turned off.
 */
public class Base64Util
{
	/**
	 * Decodes Base64 text; line breaks and other white space are skipped.
	 * 
	 * @exception IOException if the text is not Base64
	 */
	public static byte[] decode(byte[] b) throws IOException
	{
		ByteArrayOutputStream text = new ByteArrayOutputStream(b.length);
		for (int i = 0; i < b.length; i++)
			if (b[i] != ' ' && b[i] != '\t' && b[i] != '\r' && b[i] != '\n')
				text.write(b[i]);
		try {
			return Base64.getDecoder().decode(text.toByteArray());
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid Base64 data: " + e.getMessage());
		}
	}

	/**
	 * Encodes with line breaks.
	 */
	public static byte[] encode(byte[] b) throws IOException
	{
		return encode(b, true);
	}

	public static byte[] encode(byte[] b, boolean lineBreak)
	{
		byte[] text = Base64.getEncoder().encode(b);
		if (!lineBreak)
			return text;
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length + text.length / 64 + 1);
		for (int i = 0; i < text.length; i += 64) {
			out.write(text, i, Math.min(64, text.length - i));
			out.write('\n');
		}
		return out.toByteArray();
	}
}
