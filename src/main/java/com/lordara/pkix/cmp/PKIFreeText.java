package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.useful.ASN1Object;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * This class implements the PKIFreeText component of a
 * PKIStatusInfo structure.  <BR>
 * <pre>
 *	PKIFreeText ::= SEQUENCE of UTF8String  <BR>
 * </pre>
 * Null string inputs are not checked.
 */
public class PKIFreeText extends ASN1Object
{
	private Vector		texts;


	/**
	 * Default constructor.
	 */
	public PKIFreeText()
	{
		texts = new Vector(4);
	}


	/**
	 * Add a text element to this PKIFreeText
	 * @param str A String text element
	 */
	public void add(String str)
	{
		dirty = true;
		texts.addElement(str);
	}


	/**
	 * Erase all text elements in this PKIFreeText
	 */
	public void clear()
	{
		texts.removeAllElements();
		dirty = true;
	}


	/**
	 * Decode this PKIFreeText from the specified decoder
	 * @param dec An ASN.1 decoder
	 */
	public void decode(ASN1Decoder dec)
	{
		int		o;
		String	str;

		texts.removeAllElements();

		o = dec.decodeSequenceOf();
		while(!dec.endOf(o))
		{
			str = dec.decodeUTF8StringBadEncoding("EUC-KR");				
			texts.addElement(str);	
		}
	}


	/**
	 * Return an Enumerator of all the String elements in this PKIFreeText
	 * @return A java.util.Enumeration of the elements
	 * @see java.util.Enumeration
	 */
	public Enumeration elements()
	{ return(texts.elements()); }


	/**
	 * Encode this PKIFreeText to the specified encoder sink
	 * @param enc An ASN.1 encoder
	 */
	public void encode(ASN1Encoder enc)
	{
		int		i, o;

		o = enc.encodeSequenceOf();
		for(i=0;i<texts.size();i++)
		{ enc.encodeUTF8String((String)texts.elementAt(i)); } 
		enc.endOf(o);
	}


	/**
	 * Get an array of all the String elements this PKIFreeText contains
	 * @return An array of the elements in this object
	 */
	public String[] getAllTexts()
	{
		int			i;
		String[]	retval;

		i = texts.size();
		if(i > 0)
		{
			retval = new String[i];
			for(i=0;i<texts.size();i++)
			{ retval[i] = (String)texts.elementAt(i); }
		}
		else
		{ retval = null; }

		return(retval);
	}


	/**
	 * Find the total length (sum) of all the text elements in this PKIFreeText
	 * @return the length
	 */
	public int length()
	{
		int		i, len;

		len = 0;
		for(i=0;i<texts.size();i++)
		{ len+=((String)texts.elementAt(i)).length(); }

		return(len);
	}


	/**
	 * Find the number of text elements in this PKIFreeText
	 * @return Number of elements in this.
	 */
	public int size()
    { return(texts.size()); }


	/**
	 * Get a String representation of this PKIFreeText object.
	 * @return A string representation of this object.
	 */
	public String toString()
	{
		int			i;
		StringBuffer	sbuf;

		sbuf = new StringBuffer(80);
		for(i=0;i<texts.size();i++)
		{
			sbuf.append((String)texts.elementAt(i));
			sbuf.append('\n');
		}

		return(new String(sbuf));
	}
}
