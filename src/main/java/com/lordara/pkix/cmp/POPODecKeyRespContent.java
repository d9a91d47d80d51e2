/*
 * Holds the integers of a CMP decryption-key response in the order they were added or decoded, and
 * writes them as a SEQUENCE OF INTEGER. POPODecKeyChallContent.toResponse fills one with its
 * recovered challenge numbers.
 */
package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
 * POPO Decryption Key Response in CMP.
 * <pre>
 * POPODecKeyRespContent ::= SEQUENCE OF INTEGER
 * </pre>
 */
public class POPODecKeyRespContent implements ASN1Type
{

    private Vector values;


    public POPODecKeyRespContent()
    {
	values = new Vector();
    }


    public void add(BigInteger data)
    {
	values.addElement(data);
    }

    public void clear()
    {
	values.removeAllElements();
    }

    public void decode(ASN1Decoder decoder)
    {
	int nested = decoder.decodeSequenceOf();
	// Decoding replaces the previous contents rather than appending to them.
	values.removeAllElements();
	while(!decoder.endOf(nested))
	{
	    BigInteger value = decoder.decodeInteger();
	    values.addElement(value);
	}
    }

    /**
     * Returns null for an index outside 0..size()-1 instead of throwing.
     */
    public BigInteger elementAt(int index)
    {
	if(index<0 || index>=values.size())
	    return null;
	return (BigInteger)values.elementAt(index);
    }

    public Enumeration elements()
    {
	return values.elements();
    }

    public void encode(ASN1Encoder encoder)
    {
	int nested = encoder.encodeSequenceOf();
	for(int i=0; i<values.size(); i++)
	    encoder.encodeInteger((BigInteger)values.elementAt(i));
	encoder.endOf(nested);
    }

    public int size()
    {
	return values.size();
    }
}
