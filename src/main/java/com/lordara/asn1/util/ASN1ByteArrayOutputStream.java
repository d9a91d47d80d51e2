package com.lordara.asn1.util;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that lends its internal buffer, so the encoded bytes are read without a
 * copy. Only the first getValidBytes() bytes of getBuffer() are data.
 */
public class ASN1ByteArrayOutputStream extends ByteArrayOutputStream
{
	public byte[] getBuffer()
	{
		return buf;
	}

	public int getValidBytes()
	{
		return count;
	}
}
