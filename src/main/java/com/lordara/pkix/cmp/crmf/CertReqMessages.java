package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The CertReqMessages class represents an ASN1 SequenceOF type of
 * CertReqMessages as defined in PKIX CRMF.
 * <pre>
 *  CertReqMessages ::= SEQUENCE OF CertReqMsg
 * </pre>
 */
public class CertReqMessages implements ASN1Type
{
	/**
	 * List of all the CertReqMsg objects in the structure.
	 */
    private Vector messages = new Vector(2);
	
	/**
	 * Next CertReqId value to set when creating a CertReqMsg.
	 */
    private int nextCertReqId = 0;
	
	/**
	 * Adds a CertReqMsg to the structure.
	 * @see CertReqMsg
	 */
    public void add(CertReqMsg certMsg) 
    {
        // add does not advance the counter used by createNewRequest.
        messages.addElement(certMsg);
    }
    
	/**
	 * Clears all the CertReqMsgs from the structure.
	 */
    public void clear() 
    {
        messages.removeAllElements();
        // The id counter restarts with the list, so the next created request gets id 0 again.
        nextCertReqId = 0;
    }
    
	/**
	 * Create a CertReqMsg and adds it to the structure. This
	 * method sets the CertReqId when a new CertReqMsg is created
	 * by using an internal counter.
	 */
    public CertReqMsg createNewRequest()
    {
        // Ids come from a counter that starts at 0: three calls give ids 0, 1 and 2.
        CertReqMsg cm = new CertReqMsg();
        
        //set the CertReqId for the CertReqMsg
        cm.setCertReqId(nextCertReqId++);
        
        messages.addElement(cm);
        return cm;
    }
    
	/**
	 * Decodes this object according to the Basic Encoding Rules.
	 *@param decoder An ASN1Decoder instance containing the input data.
	 */
    @Override
    public void decode(ASN1Decoder decoder)
    {
        clear();
        
        int seqOf = decoder.decodeSequenceOf();
		
		while(!decoder.endOf(seqOf))
        {
			CertReqMsg cm = new CertReqMsg();
			cm.decode(decoder);
			messages.addElement(cm);
			// The counter follows the number of decoded messages, not their ids. After decoding
			// three, the next created request gets id 3.
			nextCertReqId++;
		}
	}

	/**
	 * Return the CertReqMsg in the vector at index.
	 */
	public CertReqMsg elementAt(int index)
	{
		// An out-of-range index returns null rather than throwing.
		return (index < 0 || index >= messages.size()) ?
				null : (CertReqMsg)messages.elementAt(index);
	}

	/**
	 * Return an enumeration of all the CertReqMsg(s) in the strucutre.
	 */
	public Enumeration elements()
	{
		return messages.elements();
	}
	
	/**
	 * Encodes this object according to the Distinguished Encoding Rules.
	 *@param encoder an ASN1Encoder instance to output the ASN1 encoded data to.
	 */
	@Override
	public void encode(ASN1Encoder encoder)
	{
		int seqOf = encoder.encodeSequenceOf();

		for(int i = 0; i < messages.size(); i++)
        {
			// Messages are written in list order, each from its complete encoding.
			encoder.encodeAny(
                ((CertReqMsg)messages.elementAt(i)).getEncoded()
            );
		}
        
		encoder.endOf(seqOf);
	}
	
	/**
	 * Return the number of messages (CertReqMsgs) in the
	 * sequence.
	 */
	public int size() 
	{
		return messages.size();    
	}
}
