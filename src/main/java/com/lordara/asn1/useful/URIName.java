package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;

/**
 * The uniformResourceIdentifier alternative of GeneralName. As a name constraint it is a host
 * ("example.com") or a domain (".example.com", its subdomains); an empty name allows every URI.
 */
public class URIName implements GeneralNameInterface
{
	String name;

	URIName(ASN1Decoder d)
	{
		name = d.decodeIA5String();
	}

	public URIName(String name)
	{
		if (name == null)
			throw new IllegalArgumentException("URIName must not be null");
		this.name = name;
	}

	/**
	 * The host of a URI ("scheme://user@host:port/path"), or the name itself when it has no
	 * scheme.
	 */
	private static String host(String uri)
	{
		int start = uri.indexOf("://");
		if (start < 0)
			return uri.toLowerCase();
		String rest = uri.substring(start + 3);
		int end = rest.length();
		for (int i = 0; i < rest.length(); i++)
			if ("/?#".indexOf(rest.charAt(i)) >= 0) {
				end = i;
				break;
			}
		rest = rest.substring(rest.lastIndexOf('@', end - 1) + 1, end);
		if (rest.startsWith("["))
			return rest.substring(0, rest.indexOf(']') + 1).toLowerCase();
		int colon = rest.indexOf(':');
		return (colon < 0 ? rest : rest.substring(0, colon)).toLowerCase();
	}

	/** Whether the constraint wide allows the name narrow. */
	private static boolean covers(String wide, String narrow)
	{
		if (wide.length() == 0 || wide.equalsIgnoreCase(narrow))
			return true;
		if (wide.indexOf("://") >= 0)
			return false;
		String w = wide.toLowerCase();
		String h = host(narrow);
		return w.startsWith(".") ? h.endsWith(w) : h.equals(w);
	}

	public int constrains(GeneralNameInterface other)
	{
		if (other == null || other.getType() != 6)
			return -1;
		String that = ((URIName) other).name;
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
		return o instanceof URIName && name.equalsIgnoreCase(((URIName) o).name);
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
		return 6;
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
		return isSubject ? "URIName: " + s : s;
	}
}
