package com.lordara.asn1;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A value of any type, held as its complete encoding (tag, length and contents).
 */
public class ASN1Any
{
	private byte[] encoded;

	public ASN1Any()
	{
	}

	/**
	 * Reads the next element as a string of any string type.
	 */
	public static String decodeAsString(ASN1Decoder d)
	{
		return decodeAsString(d, null);
	}

	/**
	 * Reads the next element as a string of any string type, and stores the tag it had in
	 * tags[0] when tags is given.
	 * 
	 * @exception ASN1Exception if the next element is not a string
	 */
	public static String decodeAsString(ASN1Decoder d, int[] tags)
	{
		int tag = d.peekNextTag();
		String value;
		switch (tag) {
		case ASN1StringFactory.UTF8_STRING:
			value = d.decodeUTF8String();
			break;
		case ASN1StringFactory.PRINTABLE_STRING:
			value = d.decodePrintableString();
			break;
		case ASN1StringFactory.IA5_STRING:
			value = d.decodeIA5String();
			break;
		case ASN1StringFactory.BMP_STRING:
			value = d.decodeBMPString();
			break;
		case ASN1StringFactory.T61_STRING:
		case ASN1StringFactory.VISIBLE_STRING:
		case ASN1StringFactory.NUMERIC_STRING:
			// One byte a character, read as ISO 8859-1 like IA5String.
			d.nextIsImplicit(tag);
			value = d.decodeIA5String();
			break;
		case ASN1StringFactory.UNIVERSAL_STRING:
			d.nextIsImplicit(tag);
			value = newString(d.decodeOctetString(), "UTF-32BE");
			break;
		default:
			throw new ASN1Exception("Not a string: " + ASN1Tag.tagToString(tag));
		}
		if (tags != null)
			tags[0] = tag;
		return value;
	}

	/**
	 * Writes s as a string of the given type; a tag of 0 or less picks the type from the value.
	 */
	public static void encodeAsString(ASN1Encoder e, String s, int tag)
	{
		if (tag <= 0)
			tag = ASN1StringFactory.identifyStringTag(s);
		switch (tag) {
		case ASN1StringFactory.UTF8_STRING:
			e.encodeUTF8String(s);
			break;
		case ASN1StringFactory.PRINTABLE_STRING:
			e.encodePrintableString(s);
			break;
		case ASN1StringFactory.IA5_STRING:
			e.encodeIA5String(s);
			break;
		case ASN1StringFactory.BMP_STRING:
			e.encodeBMPString(s);
			break;
		case ASN1StringFactory.T61_STRING:
			e.encodeT61String(s);
			break;
		case ASN1StringFactory.VISIBLE_STRING:
			e.encodeVisibleString(s);
			break;
		case ASN1StringFactory.NUMERIC_STRING:
			e.encodeNumericString(s);
			break;
		case ASN1StringFactory.UNIVERSAL_STRING:
			e.nextIsImplicit(tag);
			try {
				e.encodeOctetString(s.getBytes("UTF-32BE"));
			} catch (UnsupportedEncodingException ex) {
				throw new ASN1Exception(ex);
			}
			break;
		default:
			throw new ASN1Exception("Not a string type: " + ASN1Tag.tagToString(tag));
		}
	}

	static String newString(byte[] bytes, String charset)
	{
		try {
			return new String(bytes, charset);
		} catch (UnsupportedEncodingException ex) {
			throw new ASN1Exception(ex);
		}
	}

	/**
	 * Returns the complete encoding of the value; with no value held, no bytes (an encoder writes nothing).
	 */
	public byte[] getEncoded()
	{
		return encoded == null ? new byte[0] : (byte[]) encoded.clone();
	}

	/**
	 * Returns the complete encoding of the value, or null when no value is held.
	 */
	public byte[] getValue()
	{
		return encoded == null ? null : (byte[]) encoded.clone();
	}

	/**
	 * Returns the value read as a string.
	 * 
	 * @exception ASN1Exception if the value is not a string
	 */
	public String getValueAsString()
	{
		return decodeAsString(new DERDecoder(encoded));
	}

	public void setString(String s)
	{
		setString(s, -1);
	}

	public void setString(String s, int tag)
	{
		DEREncoder e = new DEREncoder();
		encodeAsString(e, s, tag);
		encoded = e.toByteArray();
	}

	/**
	 * @param b the complete encoding of a value
	 */
	public void setValue(byte[] b)
	{
		encoded = b == null ? null : (byte[]) b.clone();
	}

	public boolean equals(Object o)
	{
		return o instanceof ASN1Any && Arrays.equals(encoded, ((ASN1Any) o).encoded);
	}

	public int hashCode()
	{
		return Arrays.hashCode(encoded);
	}
}
