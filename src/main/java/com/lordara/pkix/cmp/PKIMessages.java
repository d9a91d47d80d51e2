package com.lordara.pkix.cmp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Type;

import java.util.Enumeration;
import java.util.Vector;

/**
 * class PKIMessages implements PKIMessages defined in CMP specification
 *
 * <pre>
 *    PKIMessages ::=SEQUENCE OF PKIMessage
 * </pre>
 */
public class PKIMessages implements ASN1Type
{
	/**
	 * Holds PKIMessage objects in insertion order, and encode writes them in that order.
	 */
	private Vector	messages;
	
	/**
	 *	Create a new PKIMessages instance 
	 */
	public PKIMessages()
	{
	    messages = new Vector();
	}
	
	/**
	 * Adds a PKIMessage to this collection.
	 *
	 * @param msg    PKIMessage to be added 
	 */
	public void add(PKIMessage msg)
	{
	    messages.addElement(msg);
	}
	
	/**
	 * Removes all elements of this collection.
	 */
	public void clear()
	{
	    messages.removeAllElements();
	}

	/**
	 * Decodes PKIMessages from the decoder object.
	 * @param decoder	ASN1Decoder containing PKIMessages.
	 */
	public void decode(ASN1Decoder decoder) 
	{
	    int end = decoder.decodeSequenceOf();
	    
	    // Earlier elements are discarded, so decode replaces rather than appends. An empty
	    // SEQUENCE OF leaves the collection empty.
	    messages.removeAllElements();
	    while (! decoder.endOf(end)) 
	    {
	    	// Each element gets a fresh PKIMessage, so no decoded state is shared between
	    	// messages.
	    	PKIMessage	msg = new PKIMessage();
	    	
	    	msg.decode(decoder);
	    	messages.addElement(msg);
	    }
	}
	
	/**
	 * Returns an enumeration of the message elements.
	 * @return an enumeration of the message elements
	 */
	public Enumeration elements()
	{
	    return messages.elements();
	}

	/**
	 * Encodes PKIMessages to the provided encoder.
	 * @param encoder	ASN1Encoder
	 */
	public void encode(ASN1Encoder encoder)
	{
	    int end = encoder.encodeSequenceOf();
	    
	    for (int i = 0; i < messages.size(); i++) 
	    {
	    	PKIMessage	msg =  (PKIMessage) messages.elementAt(i);
	    	
	    	// Each message contributes its own getEncoded bytes, and an empty collection encodes
	    	// as an empty SEQUENCE OF.
	    	encoder.encodeAny(msg.getEncoded());
	    }
	    
	    encoder.endOf(end);
	}
	
	/**
	 * Return the number of elements in the collection.
	 * @return the number of elements in the collection
	 */
	public int size()
	{
	    return messages.size();
	}
}
