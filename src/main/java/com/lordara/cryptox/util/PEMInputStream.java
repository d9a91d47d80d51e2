package com.lordara.cryptox.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the binary data of a PEM block: the Base64 text between "-----BEGIN type-----" and
 * "-----END type-----", decoded. Text before the block and header lines ("Name: value") are
 * skipped. The block is read at the first read.
 */
public class PEMInputStream extends FilterInputStream
{
	private final String type;
	private boolean decoded;

	public PEMInputStream(InputStream in, String type)
	{
		super(in);
		this.type = type;
	}

	private void decodeBlock() throws IOException
	{
		if (decoded)
			return;
		decoded = true;
		String line;
		do {
			line = readLine();
			if (line == null)
				throw new IOException("No PEM block of type " + type);
		} while (!(line.startsWith("-----BEGIN ") && line.indexOf(type) > 0));
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		while (true) {
			line = readLine();
			if (line == null)
				throw new IOException("PEM block of type " + type + " has no end line");
			if (line.startsWith("-----END "))
				break;
			if (line.indexOf(':') < 0)
				text.write(line.getBytes("ISO8859_1"));
		}
		in = new ByteArrayInputStream(com.lordara.pki.util.Base64Util.decode(text.toByteArray()));
	}

	/** Reads a line from the underlying stream, without its end; null at the end of input. */
	private String readLine() throws IOException
	{
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return c < 0 && sb.length() == 0 ? null : sb.toString().trim();
	}

	public int read() throws IOException
	{
		decodeBlock();
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		decodeBlock();
		return in.read(b, off, len);
	}

	public long skip(long n) throws IOException
	{
		decodeBlock();
		return in.skip(n);
	}

	public int available() throws IOException
	{
		decodeBlock();
		return in.available();
	}

	public boolean markSupported()
	{
		return false;
	}
}
