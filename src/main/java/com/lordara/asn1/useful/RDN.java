package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.pki.util.ArrayComparator;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A relative distinguished name: a set of AVAs, written "CN=a+OU=b".
 * 
 * <pre>
 * RelativeDistinguishedName ::= SET OF AttributeTypeAndValue
 * </pre>
 */
public class RDN implements ASN1Type, Cloneable
{
	Vector avas = new Vector(1);

	public RDN()
	{
	}

	/**
	 * @param rdn one or more "type=value" pairs joined by '+'
	 */
	public RDN(String rdn)
	{
		set(rdn);
	}

	public void clear()
	{
		avas.removeAllElements();
	}

	public Object clone()
	{
		RDN copy = new RDN();
		for (int i = 0; i < avas.size(); i++)
			copy.avas.addElement(((AVA) avas.elementAt(i)).clone());
		return copy;
	}

	public void decode(ASN1Decoder decoder)
	{
		avas.removeAllElements();
		int set = decoder.decodeSetOf();
		while (!decoder.endOf(set)) {
			AVA ava = new AVA();
			ava.decode(decoder);
			avas.addElement(ava);
		}
	}

	/**
	 * Writes the AVAs in the order of their encodings, as DER wants for a SET OF.
	 */
	public void encode(ASN1Encoder encoder)
	{
		byte[][] encoded = new byte[avas.size()][];
		for (int i = 0; i < encoded.length; i++) {
			AVA ava = (AVA) avas.elementAt(i);
			ava.dirty = true;
			encoded[i] = ava.getEncoded();
		}
		for (int i = 1; i < encoded.length; i++)
			for (int j = i; j > 0 && ArrayComparator.compare(encoded[j - 1], encoded[j]) > 0; j--) {
				byte[] t = encoded[j];
				encoded[j] = encoded[j - 1];
				encoded[j - 1] = t;
			}
		int set = encoder.encodeSetOf();
		for (int i = 0; i < encoded.length; i++)
			encoder.encodeAny(encoded[i]);
		encoder.endOf(set);
	}

	/**
	 * Returns the AVAs of this RDN.
	 */
	public Enumeration elements()
	{
		return avas.elements();
	}

	/**
	 * Equal when both hold the same AVAs, in any order.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof RDN))
			return false;
		RDN other = (RDN) o;
		if (other.avas.size() != avas.size())
			return false;
		for (int i = 0; i < avas.size(); i++)
			if (!other.avas.contains(avas.elementAt(i)))
				return false;
		return true;
	}

	public int hashCode()
	{
		int h = 0;
		for (int i = 0; i < avas.size(); i++)
			h += avas.elementAt(i).hashCode();
		return h;
	}

	public boolean isNull()
	{
		return avas.size() == 0;
	}

	/**
	 * Parses "type=value" pairs joined by '+'. A '+' inside quotes or after a backslash belongs
	 * to the value.
	 */
	public void set(String rdn)
	{
		Vector parsed = new Vector(1);
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < rdn.length(); i++) {
			char c = rdn.charAt(i);
			if (c == '\\')
				i++;
			else if (c == '"')
				quoted = !quoted;
			else if (c == '+' && !quoted) {
				parsed.addElement(new AVA(rdn.substring(start, i).trim()));
				start = i + 1;
			}
		}
		parsed.addElement(new AVA(rdn.substring(start).trim()));
		avas = parsed;
	}

	public void setEncodingRule(String rule)
	{
		for (int i = 0; i < avas.size(); i++)
			((AVA) avas.elementAt(i)).setEncodingRule(rule);
	}

	public String toRFC1779String()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < avas.size(); i++) {
			if (i > 0)
				sb.append(" + ");
			sb.append(((AVA) avas.elementAt(i)).toRFC1779String());
		}
		return sb.toString();
	}

	public String toRFC2253String()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < avas.size(); i++) {
			if (i > 0)
				sb.append('+');
			sb.append(((AVA) avas.elementAt(i)).toRFC2253String());
		}
		return sb.toString();
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < avas.size(); i++) {
			if (i > 0)
				sb.append('+');
			sb.append(avas.elementAt(i).toString());
		}
		return sb.toString();
	}
}
