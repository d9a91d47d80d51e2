package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * OBJECT IDENTIFIER.
 */
public class ObjectID extends ASN1
{
	private String oid;
	private String name;

	public ObjectID()
	{
		type = ASN1Type.ObjectID;
	}

	public ObjectID(String oid, String name)
	{
		this();
		this.oid = oid;
		this.name = name;
	}

	public ObjectID(String oid)
	{
		this(oid, oid);
	}

	protected void encodeContent(OutputStream out) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		StringTokenizer t = new StringTokenizer(oid, ".");
		long first = Long.parseLong(t.nextToken());
		long second = Long.parseLong(t.nextToken());
		writeArc(b, first * 40 + second);
		while (t.hasMoreTokens())
			writeArc(b, Long.parseLong(t.nextToken()));
		out.write(b.toByteArray());
	}

	private static void writeArc(ByteArrayOutputStream b, long arc)
	{
		int shift = 63;
		while (shift > 0 && (arc >>> shift) == 0)
			shift -= 7;
		for (; shift > 0; shift -= 7)
			b.write((int) ((arc >>> shift) & 0x7f) | 0x80);
		b.write((int) (arc & 0x7f));
	}

	protected void decode(InputStream in, int length) throws IOException
	{
		byte[] b = new byte[length];
		ASN1Util.fillArray(b, in);
		StringBuffer sb = new StringBuffer();
		long arc = 0;
		boolean first = true;
		for (int i = 0; i < b.length; i++) {
			arc = (arc << 7) | (b[i] & 0x7f);
			if ((b[i] & 0x80) == 0) {
				if (first) {
					int x = arc < 80 ? (int) (arc / 40) : 2;
					sb.append(x).append('.').append(arc - 40L * x);
					first = false;
				} else {
					sb.append('.').append(arc);
				}
				arc = 0;
			}
		}
		oid = sb.toString();
		name = oid;
	}

	public String getID()
	{
		return oid;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return oid;
	}

	public void setValue(Object value)
	{
		oid = (String) value;
	}

	public boolean equals(Object o)
	{
		return o instanceof ObjectID && oid != null && oid.equals(((ObjectID) o).oid);
	}

	public int hashCode()
	{
		return oid == null ? 0 : oid.hashCode();
	}

	public String toString()
	{
		return super.toString() + oid;
	}
}
