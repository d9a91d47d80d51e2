package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * ASN.1 도구.
 */
public class ASN1Util
{
	/** b 를 가득 채울 때까지 읽는다. */
	public static void fillArray(byte[] b, InputStream in) throws IOException
	{
		int off = 0;
		while (off < b.length) {
			int n = in.read(b, off, b.length - off);
			if (n < 0)
				throw new EOFException("데이터가 부족합니다.");
			off += n;
		}
	}

	public static byte[] decodeBase64(byte[] text) throws Base64Exception
	{
		try {
			Base64InputStream in = new Base64InputStream(new ByteArrayInputStream(text));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int c; (c = in.read()) >= 0;)
				out.write(c);
			return out.toByteArray();
		} catch (Base64Exception e) {
			throw e;
		} catch (IOException e) {
			throw new Base64Exception(e.toString());
		}
	}

	/** 길이를 바꾼 복사본 (늘리면 0 으로 채운다). */
	public static byte[] resizeArray(byte[] b, int length)
	{
		byte[] r = new byte[length];
		System.arraycopy(b, 0, r, 0, Math.min(b.length, length));
		return r;
	}
}
