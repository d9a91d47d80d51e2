/*
 * Holds the RevDetails entries of a CMP revocation request in order and reads or writes them as a
 * SEQUENCE OF RevDetails. Entries are added one at a time or rebuilt wholesale by decode.
 */
package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The RevReqContent is the message body of a revocation request.<p>
 * <pre>
 *       RevReqContent ::= SEQUENCE OF RevDetails
 * </pre>
 */
public class RevReqContent implements ASN1Type
{

    private Vector details;

    public RevReqContent()
    {
	details = new Vector();
    }
  
    public void add(RevDetails rd)
    {
	details.addElement(rd);
    }

    public void clear()
    {
	details.removeAllElements();
    }

    public void decode( ASN1Decoder decoder)
    {
	int nested = decoder.decodeSequenceOf();
	// Decoding discards any earlier entries before reading the new ones.
	details.removeAllElements();
	while(!decoder.endOf(nested))
	{
	    RevDetails det = new RevDetails();
	    det.decode(decoder);
	    details.addElement(det);
	}
    }

    public Enumeration elements()
    {
	return details.elements();
    }

    public void encode(ASN1Encoder encoder)
    {
	int nested = encoder.encodeSequenceOf();
	// Each entry is written from its own getEncoded bytes.
	for( int i = 0; i < details.size(); i++)
	    encoder.encodeAny(
	      ((RevDetails)details.elementAt(i)).getEncoded());
	encoder.endOf(nested);
    }

    public RevDetails getDetailsAt(int idx)
    {
	// Returns null for an index out of range instead of throwing.
	if( idx < 0 || idx >= details.size()) return null;
	return (RevDetails)details.elementAt(idx);
    }

    public int size()
    {
	return details.size();
    }

}
