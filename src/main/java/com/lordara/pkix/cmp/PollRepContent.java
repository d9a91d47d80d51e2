package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

import java.util.Vector;

/**
 * PollRepContent is used for Poll Response in CMP.
 * <pre>
 *    PollRepContent ::= SEQUENCE OF SEQUENCE
 *    {
 *        certReqId             INTEGER,
 *        checkAfter            INTEGER,
 *        reason                PKIFreeText OPTIONAL
 *    }
 * </pre>
 */
public class PollRepContent implements ASN1Type
{

    /**
     * Represents an invalid certReqId.
     */
    public static final int INVALID_CERTREQ_ID = -1;

    /**
     * Holds only SinglePollRep objects; encode and getPollRep cast every element.
     */
    private Vector reps;

    /**
     * Empty constructor.
     */
    public PollRepContent()
    {
	reps = new Vector(2);
    }

    /**
     * Singleton constructor.
     * @param rep The single SinglePollRep.
     */
    public PollRepContent(SinglePollRep rep)
    {
	this();
	reps.addElement(rep);
    }

    /**
     * Multiple constructor.
     * @param rep The array of SinglePollReps.
     */
    public PollRepContent(SinglePollRep[] rep)
    {
	this();
	// A null array throws NullPointerException; its elements are stored as given, in array order.
	for(int i=0; i<rep.length; i++)
	    reps.addElement(rep[i]);
    }

    /**
     * Add the SinglePollRep.
     * @param rep The SinglePollRep.
     */
    public void add(SinglePollRep rep)
    {
	reps.addElement(rep);
    }

    /**
     * This method implements of ASN1Type.
     * @param decoder The ASN1Decoder.
     */
    public void decode(ASN1Decoder decoder)
    {
	int nested = decoder.decodeSequenceOf();
	// Earlier entries are dropped, so a decode replaces the whole content.
	reps.removeAllElements();
	while(!decoder.endOf(nested))
	{
	    SinglePollRep rep = new SinglePollRep();
	    rep.decode(decoder);
	    reps.addElement(rep);
	}
    }

    /**
     * This method implements of ASN1Type.
     * @param encoder The ASN1Encoder.
     */
    public void encode(ASN1Encoder encoder)
    {
	int nested = encoder.encodeSequenceOf();
	for(int i=0; i<reps.size(); i++)
	    ((SinglePollRep)reps.elementAt(i)).encode(encoder);
	encoder.endOf(nested);
    }

    /**
     * Get the SinglePollRep at the index.
     * @param idx The index of SinglePollRep.
     * @return The SinglePollRep at the index.
     */
    public SinglePollRep getPollRep(int idx)
    {
	// idx > size-1 is the same test as idx >= size. An index out of range yields null, and on an
	// empty list every index does.
	if(idx<0 || idx>reps.size()-1)
	    return null;
	return (SinglePollRep)reps.elementAt(idx);
    }

    /**
     * Get the number of SinglePollReps.
     * @return The number of SinglePollReps.
     */
    public int size()
    {
	return reps.size();
    }

}
