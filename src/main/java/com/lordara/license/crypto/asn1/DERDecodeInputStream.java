package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * 읽은 위치를 세는 DER 입력 스트림.
 */
public class DERDecodeInputStream extends InputStream
{
	private final PushbackInputStream in;
	private int pos;

	public DERDecodeInputStream(InputStream in)
	{
		this.in = new PushbackInputStream(in, 2);
	}

	public int getPos()
	{
		return pos;
	}

	public int read() throws IOException
	{
		int b = in.read();
		if (b >= 0)
			pos++;
		return b;
	}

	public int read(byte[] buf, int off, int len) throws IOException
	{
		int n = in.read(buf, off, len);
		if (n > 0)
			pos += n;
		return n;
	}

	/** 내용 끝 표시 (00 00) 이면 읽고 true. */
	boolean endOfContents() throws IOException
	{
		int a = in.read();
		if (a < 0)
			return true;
		if (a == 0) {
			int b = in.read();
			if (b == 0) {
				pos += 2;
				return true;
			}
			if (b >= 0)
				in.unread(b);
		}
		in.unread(a);
		return false;
	}
}
