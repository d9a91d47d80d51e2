package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.OIDDictionary;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The AttributeTypeAndValueList class represents a SequenceOF structure of
 * AttributeTypeAndValue.
 */
public class AttributeTypeAndValueList implements ASN1Type
{
	/** 
	 * List containing AttributeTypeAndValues.
	 */
	private Vector values = new Vector(4);

    /**
	 * Adds an additional attribute to the structure.
	 * @param oid the OID of the structure.
	 * @param value for value of the structure.
	 */
    protected void addContent(ASN1OID oid, AttributeTypeAndValueContent value)
    {
        //Create a new attribute and add it to the list.
        values.addElement(
            new AttributeTypeAndValue(oid, value.getEncoded())
        );
    }
    
    /**
	 * Puts (overwrites) a existing AttributeTypeAndValue to the list.
	 * @param newValue for value of the structure.
	 */
    protected void putValue(AttributeTypeAndValue newValue) 
    {
        // Replacement matches on the dotted OID string, so two ASN1OID instances with the same
        // value count as one attribute.
        String oid = newValue.getTypeOID();
        
        for(int i = 0; i < values.size(); i++)
        {
            // Only the first entry with this OID is replaced. Any later duplicates added through
            // add stay in place.
            if(oid.equals( ((AttributeTypeAndValue)values.elementAt(i)).getTypeOID() ))
            {
                values.setElementAt(newValue, i);
                return;
            }
        }
        
        // No entry had this OID, so the attribute is appended at the end.
        values.addElement(newValue);
    }

	/**
	 * Adds an additional attribute to the structure.
	 * @param type The OID of the structure.
	 * @param value String value for value of the Attribute type.
	 */
    public void add(ASN1OID type, String value)
    {
        //Create a new attribute and add it to the list.
        values.addElement(
            new AttributeTypeAndValue(type, value)
        );
    }

	/**
	 * Adds an additional attribute to the structure.
	 * @param type The OID of the structure.
	 * @param value byte array value for value of the Attribute type.
	 */
    public void add(ASN1OID type, byte[] value)
    {
        //Create a new attribute and add it to the list.
        values.addElement(
            new AttributeTypeAndValue(type, value)
        );
    }

   /**
	 * Clears all the AttributeTypeAndValue(s) from the list.
	 */
    public void clear() 
    {
        values.removeAllElements();
    }

    /**
	 * Decodes this object according to the Basic Encoding Rules.
	 *@param decoder the decoder to read the data from BER/DER encodings.
	 */
    @Override
    public void decode(ASN1Decoder decoder)
    {	
        // Entries from an earlier decode are dropped, so decoding never appends to old contents.
        values.removeAllElements();
		int seq = decoder.decodeSequenceOf();
		// Reads entries until the SEQUENCE OF is exhausted. An empty sequence leaves the list
		// empty.
		while(!decoder.endOf(seq))
        {
			AttributeTypeAndValue attName = new AttributeTypeAndValue();
			attName.decode(decoder);
			values.addElement(attName);
		}   
    }

	/**
	 * Returns all of the AttributeTypeAndValues in the structure.
	 */
    public Enumeration elements() 
    {
        return values.elements();
    }
    
    /**
	 * Encodes this object according to the Distinguished Encoding Rules.
	 *@param encoder the encoder to write the data in BER/DER encodings.
	 */
    @Override
    public void encode(ASN1Encoder encoder)
    {
        int seq = encoder.encodeSequenceOf();

        for(int i = 0; i < values.size(); i++)
        {
            // Each entry is written from its complete encoding, in insertion order.
            encoder.encodeAny( ((AttributeTypeAndValue)values.elementAt(i)).getEncoded() );
        }
        
        encoder.endOf(seq);
    }

	/**
	 * From the specified Attribute OID return its
	 * byte array value.
	 * @param oid the OID associated with the attribute to return.
	 */
	public byte[] getAttributeTypeAndValue(ASN1OID oid)
	{
		return getAttributeTypeAndValue(oid.get());
	}
    
	/**
	 * From the specified Attribute OID(String form) return its
	 * byte array value.
	 * @param oid String form of the OID associated with the attribute to return.
	 */
    public byte[] getAttributeTypeAndValue(String oid)
    {
        //if this is not an OID string, then get the OID associated
        //with the string from the OIDDictionary
        if(ASN1OID.isOID(oid) == false)
        {
            // A name rather than an OID is mapped through OIDDictionary. An unknown name gives
            // null without searching.
            oid = OIDDictionary.getOIDbyName(oid);
            if(oid == null)
                return null;
        }

        Enumeration vals = values.elements();
        while(vals.hasMoreElements())
        {
            AttributeTypeAndValue temp = (AttributeTypeAndValue)vals.nextElement();
            
            // The first matching entry wins. A null result also means no entry carries this OID.
            if(oid.equals(temp.getTypeOID()))
            {
                return temp.getValueAsByteArray();
            }
        }
        
        return null;
    }
    
	/**
	 * Return the number of AttributeTypeAndValue in the list.
	 */
    public int size() 
    {
        return values.size();
    }
}
