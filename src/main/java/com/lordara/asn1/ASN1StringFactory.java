package com.lordara.asn1;

/**
 * Picks the string type (tag) for a value and tells string tags apart from others.
 */
public class ASN1StringFactory
{
	public static final int UTF8_STRING = 12;
	public static final int NUMERIC_STRING = 18;
	public static final int PRINTABLE_STRING = 19;
	public static final int T61_STRING = 20;
	public static final int IA5_STRING = 22;
	public static final int VISIBLE_STRING = 26;
	public static final int UNIVERSAL_STRING = 28;
	public static final int BMP_STRING = 30;

	private static final String PRINTABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 '()+,-./:=?";

	/**
	 * Returns the tag for a DirectoryString value: PrintableString when every character is
	 * printable, otherwise UTF8String.
	 */
	public static int identifyStringTag(String value)
	{
		return isPrintable(value) ? PRINTABLE_STRING : UTF8_STRING;
	}

	/**
	 * Returns the tag for a value of the given kind: DIRECTORYSTRING, PRINTABLESTRING,
	 * IA5STRING, PKCS9STRING or PKCS9DIRECTORYSTRING.
	 * 
	 * @exception IllegalCharactersException if the value doesn't fit a kind with one string type
	 */
	public static int identifyStringTag(String kind, String value)
	{
		if (kind.equals("PRINTABLESTRING")) {
			if (!isPrintable(value))
				throw new IllegalCharactersException("PrintableString", value);
			return PRINTABLE_STRING;
		}
		if (kind.equals("IA5STRING")) {
			if (!isIA5(value))
				throw new IllegalCharactersException("IA5String", value);
			return IA5_STRING;
		}
		// PKCS #9 unstructured names are IA5String, or a DirectoryString when they don't fit.
		if (kind.equals("PKCS9STRING") && isIA5(value))
			return IA5_STRING;
		return identifyStringTag(value);
	}

	public static boolean isString(int tag)
	{
		switch (tag) {
		case UTF8_STRING:
		case NUMERIC_STRING:
		case PRINTABLE_STRING:
		case T61_STRING:
		case IA5_STRING:
		case VISIBLE_STRING:
		case UNIVERSAL_STRING:
		case BMP_STRING:
			return true;
		default:
			return false;
		}
	}

	static boolean isPrintable(String value)
	{
		for (int i = 0; i < value.length(); i++)
			if (PRINTABLE.indexOf(value.charAt(i)) < 0)
				return false;
		return true;
	}

	static boolean isIA5(String value)
	{
		for (int i = 0; i < value.length(); i++)
			if (value.charAt(i) > 0x7F)
				return false;
		return true;
	}
}
