/*
 * Keeps an ordered list of GeneralName entries with no duplicates, and reads or writes it as an
 * ASN.1 SEQUENCE OF. add skips any name already present by equals. decode replaces the whole list
 * with what the decoder yields. encode writes nothing for an empty list. Each toString overload
 * ends in one loop that writes one indented line per name.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;
import com.lordara.cryptox.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
	GeneralNames for X509V3
 */
public class GeneralNames implements ASN1Type
{
Vector	names;







public GeneralNames()
{
	names = new Vector();
}







public void add(GeneralName name)
{
	if(!names.contains(name))
		names.addElement(name);
}







public void clear()
{
	names.removeAllElements();
}







public boolean contains(GeneralName name)
{
	return names.contains(name);
}







public boolean contains(GeneralNameInterface name)
{
	// Wraps the interface in a new GeneralName, so the match relies on GeneralName.equals treating
	// wrapped values alike.
	return names.contains(new GeneralName(name));
}







public void decode(ASN1Decoder decoder)
{
GeneralName	name;
boolean		hasMore;
int		mark;

	// Clearing first makes a decode replace earlier contents rather than append to them.
	names.removeAllElements();
	mark = decoder.decodeSequenceOf();

	do
	{
		// endOf is tested before each element, so an empty sequence adds nothing.
		hasMore = !decoder.endOf(mark);
		if(hasMore)
		{
			name = new GeneralName();
			name.decode(decoder);
			names.addElement(name); 
		}
	}
	while(hasMore);

	decoder.endOf(mark);
}







public GeneralName elementAt(int index)
{
	// An out-of-range index returns null instead of throwing.
	return (index >= 0 && index < names.size()) ?
		((GeneralName)names.elementAt(index)) : null;
}







public Enumeration elements()
{
	return names.elements();
}







/**
	Encodes this <code>GeneralNames</code>.
 */
public void encode(ASN1Encoder encoder)
{
GeneralName	name;
int		mark;
int		i;

	if(names.size() == 0)	// an empty list is not encoded at all
		return;
	mark = encoder.encodeSequenceOf();

	for(i = 0;  i < names.size();  i++)
		((GeneralName)names.elementAt(i)).encode(encoder);

	encoder.endOf(mark);
}







public int size()
{
	return names.size();
}







public String toString()
{
	return toString(0);
}







public String toString(int tab)
{
// Presizes the buffer at 40 characters per name.
StringBuffer	strbuf = new StringBuffer(names.size() * 40);

 	toString(strbuf, tab);
	return new String(strbuf);

}







public void toString(StringBuffer strbuf, int tab)
{
	toString(strbuf, tab, false);
}







public void toString(StringBuffer strbuf, int tab, boolean approxResult)
{
GeneralName	name;
int		i;

	for(i = 0;  i < names.size();  i++)
	{
		name = (GeneralName)names.elementAt(i);
		StringUtil.indent(strbuf, tab);
		strbuf.append(name.toString(false, approxResult));
		strbuf.append('\n');
	}

}
}
