package com.lordara.pkix.cmp.crmf;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;

/**
 * The AttributeTypeAndValue class represents an ASN1 
 * AttributeTypeAndValue type as defined in CRMF.
 * <pre>
 *  AttributeTypeAndValue ::= SEQUENCE {
 *    type   OBJECT IDENTIFIER,
 *    value  ANY }
 * </pre>
 */
public class AttributeTypeAndValue extends ASN1Object
{
	/**
	 * The Sequence's first member. Tag: OBJECT IDENTIFIER.
	 */
	private ASN1OID type =  new ASN1OID();

	/**
	 * The Sequence's second member. Tag: ANY.
	 */
	private ASN1Any value = new ASN1Any();

	/**
	 * No arg constructor.
	 */
	public AttributeTypeAndValue()
	{
	}

	/**
	 * Constructs a PKICRMF AttributeTypeAndValue by OID and value.
	 */
    public AttributeTypeAndValue( ASN1OID type, AttributeTypeAndValueContent value )
    {
        // The OID is set into the existing field. The value is stored as the content's own
        // encoding, so it is written back unchanged as the ANY.
        this.type.set(type);
        this.value.setValue(value.getEncoded());
        // Every constructor and setter here marks the object as changed after assigning.
        dirty = true;
    }
    
	/**
	 * Constructs a PKICRMF AttributeTypeAndValue by ASN1OID 
	 * and String.
	 */
    public AttributeTypeAndValue( ASN1OID type, String value )
    {
        this.type.set(type);
        this.value.setString(value);
        dirty = true;
    }

	/**
	 * Constructs a PKICRMF AttributeTypeAndValue by ASN1OID 
	 * and Byte Array.
	 */
   public AttributeTypeAndValue( ASN1OID type, byte[] value )
    {
        this.type.set(type);
        this.value.setValue(value);
        dirty = true;
    }

    /**
	 * Decodes this object according to the Basic Encoding Rules.
	 *@param decoder the decoder to read the data from BER/DER encodings.
	 */
    @Override
    public void decode(ASN1Decoder decoder)
	{
		int seq = decoder.decodeSequence();
		// Decoding replaces both fields with the decoder's objects instead of filling the existing
		// ones.
		type = decoder.decodeObjectIdentifier();
		value = decoder.decodeAny();
		decoder.endOf(seq);
	}

    /**
	 * Encodes this object according to the Distinguished Encoding Rules.
	 *@param encoder the encoder to write the data in BER/DER encodings.
	 */
    @Override
    public void encode(ASN1Encoder encoder)
	{
		int seq = encoder.encodeSequence();
		// The SEQUENCE fixes the order: the OID first, then the ANY value.
		encoder.encodeObjectIdentifier(type);
		encoder.encodeAny(value);
		encoder.endOf(seq);
	}

    /**
    *Return the ASN1OID that represents the type.
    */
    public ASN1OID getType() 
    {
        return type;
    }

    /**
    *Return name of type. 
    */
    public String getTypeName()
    {
        return type.getName();
    }

    /**
    *Return type as a OID string.
    */
    public String getTypeOID()
    {
        // Gives the dotted OID string. Lists compare attributes by this string.
        return type.get();
    }
    
    /**
    Return value as a byte array.
    */
    public byte[] getValueAsByteArray()
    {
        return value.getValue();
    }

    /**
    *Return value as a String object.
    */
    public String getValueAsString()
    {
        return value.getValueAsString();
    }

    /**
    *Set type by OID (thru ASN1OID).
    */
    public void setType(ASN1OID type)
    {
        dirty = true;
        this.type.set(type);
    }

    /**
    *Set type by OID (thru OID string).
    */
    public void setType(String type)
    {
        dirty = true;
        this.type.set(type);
    }
    /**
    *Set value with an object.
    */
    public void setValue(ASN1Type v)
    {
        // The object is DER encoded here and only the resulting bytes are kept, so later changes
        // to v do not show in this value.
        DEREncoder encoder = new DEREncoder();
        v.encode(encoder);
        value.setValue(encoder.toByteArray());
        dirty = true;
    }

    /**
    *Set value as a str.
    */
    public void setValue(String str)
    {
        dirty = true;
        value.setString(str);
    }

    /**
     * Like setValue(String), but tag is passed through to the ANY's string setter.
     */
    public void setValue(String str, int tag)
    {
        dirty = true;
        value.setString(str, tag);
    }

    /**
    *Set value as a byte array.
    */
    public void setValue(byte[] value)
    {
        dirty = true;
        this.value.setValue(value);
    }
}
