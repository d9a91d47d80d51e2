package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

import java.util.Vector;

/**
 * PollReqContent is used for Poll Request in CMP.
 * <pre>
 *    PollReqContent    ::=    SEQUENCE OF SEQUENCE
 *    {
 *        certReqId        INTEGER
 *    }
 * </pre>
 */
public class PollReqContent implements ASN1Type
{

    /**
     * Represents an invalid certReqId; returned by getCertReqID for an
     * index out of range.
     */
    public static final int INVALID_CERTREQ_ID = -1;

    /**
     * Holds Integer objects. On the wire each one sits in its own one-element SEQUENCE, which
     * encode and decode both open and close per entry.
     */
    private Vector certReqIds;

    /**
     * Empty constructor.
     */
    public PollReqContent()
    {
	certReqIds = new Vector(2);
    }

    /**
     * Multiple constructor.
     * @param reqids         The array of certReqIds.
     */
    public PollReqContent(int[] reqids)
    {
	this();
	// A null array throws NullPointerException; ids are kept in array order.
	for(int i=0; i<reqids.length; i++)
	    certReqIds.addElement(new Integer(reqids[i]));
    }

    /**
     * Add certReqID.
     * @param reqid         The certReqID.
     */
    public void addCertReqID(int reqid)
    {
	certReqIds.addElement(new Integer(reqid));
    }

    /**
     * This method implements ASN1Type.
     * @param decoder            The ASN1Decoder.
     */
    public void decode(ASN1Decoder decoder)
    {
	int nested = decoder.decodeSequenceOf();
	// Earlier ids are dropped before reading, so decode replaces the content.
	certReqIds.removeAllElements();
	int n, value;
	while(decoder.endOf(nested)==false)
	{
	    n = decoder.decodeSequence();
	    value = decoder.decodeIntegerAsInt();
	    certReqIds.addElement(new Integer(value));
	    // Closes the inner SEQUENCE around this single certReqId before the next entry is read.
	    decoder.endOf(n);
	}
    }

    /**
     * This method implements of ASN1Type.
     * @param encoder            The ASN1Encoder.
     */
    public void encode(ASN1Encoder encoder)
    {
	int nested, n;
        nested = encoder.encodeSequenceOf();
	for(int i=0; i<certReqIds.size(); i++)
	{
	    n = encoder.encodeSequence();
	    encoder.encodeInteger(((Integer)certReqIds.elementAt(i)).intValue());
	    encoder.endOf(n);
	}
	encoder.endOf(nested);
    }

    /**
     * Get certReqID at the index.
     * @param idx          The index of certReqID.
     * @return The certReqID at the index,
     *         INVALID_CERTREQ_ID if <code>idx</code> is invalid.
     */
    public int getCertReqID(int idx)
    {
	// A stored certReqId of -1 returns the same result as an out-of-range index, so callers cannot
	// tell the two apart.
	if(idx<0 || idx>certReqIds.size()-1)
	    return INVALID_CERTREQ_ID;
	return ((Integer)certReqIds.elementAt(idx)).intValue();
    }

    /**
     * Return the size of the PollReq.
     * @return The size of the PollReq.
     */
    public int size()
    {
	return certReqIds.size();
    }

}
