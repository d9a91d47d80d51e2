package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;

/**
 * The rfc822Name alternative of GeneralName: an e-mail address. As a name constraint it may
 * also be a host ("example.com", its mailboxes) or a domain (".example.com", the mailboxes of
 * its subdomains); an empty name allows every address.
 */
public class RFC822Name implements GeneralNameInterface
{
	String name;

	RFC822Name(ASN1Decoder d)
	{
		name = d.decodeIA5String();
		parseName(name);
	}

	public RFC822Name(String name)
	{
		parseName(name);
		this.name = name;
	}

	private static void parseName(String name)
	{
		if (name == null)
			throw new IllegalArgumentException("RFC822Name must not be null");
		int at = name.indexOf('@');
		if (at != name.lastIndexOf('@') || at == 0 || at > 0 && at == name.length() - 1)
			throw new IllegalArgumentException("Invalid RFC822Name: " + name);
	}

	/** The host part: after '@' for a mailbox, the whole name for a host or domain. */
	private static String host(String name)
	{
		return name.substring(name.indexOf('@') + 1).toLowerCase();
	}

	/** Whether the constraint wide allows the name narrow. */
	private static boolean covers(String wide, String narrow)
	{
		if (wide.length() == 0 || wide.equalsIgnoreCase(narrow))
			return true;
		if (wide.indexOf('@') >= 0)
			return false;
		String w = wide.toLowerCase();
		String h = host(narrow);
		if (w.startsWith("."))
			return h.endsWith(w);
		return narrow.indexOf('@') >= 0 && h.equals(w);
	}

	public int constrains(GeneralNameInterface other)
	{
		if (other == null || other.getType() != 1)
			return -1;
		String that = ((RFC822Name) other).name;
		if (name.equalsIgnoreCase(that))
			return 0;
		if (covers(that, name))
			return 1;
		if (covers(name, that))
			return 2;
		return 3;
	}

	public void encode(ASN1Encoder e)
	{
		e.encodeIA5String(name);
	}

	public boolean equals(Object o)
	{
		return o instanceof RFC822Name && name.equalsIgnoreCase(((RFC822Name) o).name);
	}

	public int hashCode()
	{
		return name.toLowerCase().hashCode();
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return 1;
	}

	public String toString()
	{
		return toString(false, false);
	}

	/**
	 * @param lowerCase show the name in lower case
	 * @param isSubject put the type in front of the name
	 */
	public String toString(boolean lowerCase, boolean isSubject)
	{
		String s = lowerCase ? name.toLowerCase() : name;
		return isSubject ? "RFC822Name: " + s : s;
	}
}
