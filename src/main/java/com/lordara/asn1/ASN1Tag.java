package com.lordara.asn1;

/**
 * Helpers for one-byte tags: bits 8-7 are the class, bit 6 marks a constructed
 * encoding and bits 5-1 are the tag number.
 */
public class ASN1Tag
{
	public static final int UNIVERSAL = 0x00;
	public static final int APPLICATION = 0x40;
	public static final int CONTEXT = 0x80;
	public static final int PRIVATE = 0xC0;
	public static final int CONSTRUCTED = 0x20;

	private static final String[] UNIVERSAL_NAMES = { "EOC", "BOOLEAN", "INTEGER", "BIT STRING",
		"OCTET STRING", "NULL", "OBJECT IDENTIFIER", "ObjectDescriptor", "EXTERNAL", "REAL",
		"ENUMERATED", "EMBEDDED PDV", "UTF8String", "RELATIVE-OID", "[UNIVERSAL 14]",
		"[UNIVERSAL 15]", "SEQUENCE", "SET", "NumericString", "PrintableString", "T61String",
		"VideotexString", "IA5String", "UTCTime", "GeneralizedTime", "GraphicString",
		"VisibleString", "GeneralString", "UniversalString", "CHARACTER STRING", "BMPString" };

	/**
	 * Returns the tag of a primitive context-specific element, e.g. [1] gives 0x81.
	 */
	public static int makeContextTag(int number)
	{
		return CONTEXT | number;
	}

	/**
	 * Returns the tag of a constructed context-specific element, e.g. [0] EXPLICIT gives 0xA0.
	 */
	public static int makeExplicitTag(int number)
	{
		return CONTEXT | CONSTRUCTED | number;
	}

	public static int getTagNumber(int tag)
	{
		return tag & 0x1F;
	}

	public static int getTagClass(int tag)
	{
		return tag & 0xC0;
	}

	public static String tagToString(int tag)
	{
		int number = getTagNumber(tag);
		String s;
		switch (getTagClass(tag)) {
		case UNIVERSAL:
			s = number < UNIVERSAL_NAMES.length ? UNIVERSAL_NAMES[number] : "[UNIVERSAL " + number + "]";
			break;
		case APPLICATION:
			s = "[APPLICATION " + number + "]";
			break;
		case CONTEXT:
			s = "[" + number + "]";
			break;
		default:
			s = "[PRIVATE " + number + "]";
		}
		if ((tag & CONSTRUCTED) != 0 && number != 16 && number != 17)
			s += " constructed";
		return s + " (0x" + Integer.toHexString(tag) + ")";
	}
}
