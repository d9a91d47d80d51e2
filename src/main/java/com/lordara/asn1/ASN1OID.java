package com.lordara.asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * An OBJECT IDENTIFIER held in dotted decimal form, e.g. "2.5.4.3". Its name and category come
 * from OIDDictionary.
 */
public class ASN1OID implements Cloneable
{
	private String oid;

	public ASN1OID()
	{
	}

	/**
	 * @param s a dotted OID, or a name known to OIDDictionary
	 */
	public ASN1OID(String s)
	{
		set(s);
	}

	/**
	 * Returns the content octets of the DER encoding, or null when this holds no valid OID.
	 */
	public byte[] encode()
	{
		if (!isOID(oid))
			return null;
		String[] arcs = oid.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first two arcs share one subidentifier: 40 * first + second.
		writeArc(out, new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1])));
		for (int i = 2; i < arcs.length; i++)
			writeArc(out, new BigInteger(arcs[i]));
		return out.toByteArray();
	}

	private static void writeArc(ByteArrayOutputStream out, BigInteger arc)
	{
		// Base 128, most significant group first, bit 8 set on all but the last byte.
		int groups = Math.max(1, (arc.bitLength() + 6) / 7);
		for (int g = groups - 1; g >= 0; g--) {
			int b = arc.shiftRight(7 * g).intValue() & 0x7F;
			out.write(g > 0 ? (b | 0x80) : b);
		}
	}

	/**
	 * Builds an OID from the content octets of its encoding.
	 */
	static ASN1OID fromEncoding(byte[] bytes)
	{
		if (bytes.length == 0 || (bytes[bytes.length - 1] & 0x80) != 0)
			throw new ASN1Exception("Invalid OID encoding");
		StringBuffer sb = new StringBuffer();
		BigInteger arc = BigInteger.ZERO;
		boolean first = true;
		for (int i = 0; i < bytes.length; i++) {
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(bytes[i] & 0x7F));
			if ((bytes[i] & 0x80) != 0)
				continue;
			if (first) {
				int x = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
				sb.append(x).append('.').append(arc.subtract(BigInteger.valueOf(40L * x)));
				first = false;
			} else {
				sb.append('.').append(arc);
			}
			arc = BigInteger.ZERO;
		}
		ASN1OID result = new ASN1OID();
		result.oid = sb.toString();
		return result;
	}

	/**
	 * Returns the OID in dotted decimal form.
	 */
	public String get()
	{
		return oid;
	}

	public int getCategory()
	{
		return oid == null ? OIDCategory.UNKNOWN : OIDDictionary.getCategorybyOID(oid);
	}

	/**
	 * Returns the name OIDDictionary gives this OID, or the dotted OID when it has none.
	 */
	public String getName()
	{
		if (oid == null)
			return null;
		String name = OIDDictionary.getNamebyOID(oid);
		return name == null ? oid : name;
	}

	/**
	 * Tells whether s is a dotted decimal OID: at least two arcs, the first 0, 1 or 2.
	 */
	public static boolean isOID(String s)
	{
		if (s == null || !s.matches("[0-2](\\.[0-9]+)+"))
			return false;
		// Under the arcs 0 and 1 the second arc is below 40.
		String[] arcs = s.split("\\.");
		return arcs[0].equals("2") || arcs[1].length() < 3 && Integer.parseInt(arcs[1]) < 40;
	}

	public void set(ASN1OID o)
	{
		oid = o.oid;
	}

	/**
	 * Sets a dotted OID, or the OID of a name known to OIDDictionary. Any other text is kept as
	 * it is, and encode() then reports it as invalid.
	 */
	public void set(String s)
	{
		if (s != null && !isOID(s)) {
			String byName = OIDDictionary.getOIDbyName(s);
			if (byName != null)
				s = byName;
		}
		oid = s;
	}

	public Object clone()
	{
		ASN1OID copy = new ASN1OID();
		copy.oid = oid;
		return copy;
	}

	/**
	 * Equal to an ASN1OID or a String holding the same dotted form.
	 */
	public boolean equals(Object o)
	{
		String other;
		if (o instanceof ASN1OID)
			other = ((ASN1OID) o).oid;
		else if (o instanceof String)
			other = (String) o;
		else
			return false;
		return oid == null ? other == null : oid.equals(other);
	}

	public int hashCode()
	{
		return oid == null ? 0 : oid.hashCode();
	}

	public String toString()
	{
		return oid;
	}
}
