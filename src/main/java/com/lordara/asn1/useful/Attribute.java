package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.util.Hex;
import com.lordara.cryptox.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is a helper class that implements the ASN.1 Sequence:
 * <code>
 *	Attribute ::= SEQUENCE
 *	{
 *		type OBJECT IDENTIFIER,
 *		values SET OF ANY
 *	}
 * </code>
 * The values are kept as their encodings.
 *
 */


public class Attribute implements ASN1Type
{
    // The ASN1OID for this attribute.
   ASN1OID oid;

   // Vector to store multiple values.
   Vector values;
       
 
   //**************************************************************************
   // Constructor
   //**************************************************************************


	/**
	 * Creates a new attribute.
	 *
	 */	
   public Attribute()
   {
       // Values are held as encoded byte arrays. encode and toString cast every element to byte[],
       // so the vector must hold nothing else.
       oid = new ASN1OID();
       values = new Vector(2);
   }
        
	/**
	 * Creates a new attribute with the given attribute name.  
	 * The attribute name is in string format like OID.
	 *
	 * @param	name The name of the attribute being set.
	 *
	 */	
   public Attribute(String name)
   {
       oid   = new ASN1OID(name);
       values = new Vector(2);
   }
        
	/**
	 * Creates a new attribute with the given attribute name and value vector.
	 *
	 * @param	name The name of the attribute being set.
	 *
	 * @param   values The value vector of the attribute being set.
	 *
	 */	
   public Attribute( String name, Vector values)
   {
       this.oid      = new ASN1OID(name);
       // The caller's vector is kept, not copied. Later changes to it show up in this attribute,
       // and it must hold only byte[] elements.
       this.values = values;
   }

   //**************************************************************************
   // Public methods.
   //**************************************************************************


	/**
	 * Adds the encoding of an ASN1Type value.
	 *
	 * @param	type The value whose encoding is added to the value vector.
	 *
	 */	
   public void add(ASN1Type type)
   {
       try
       {
           // An ASN1Object supplies its own encoding; any other type is DER encoded here. If
           // encoding throws, no value is added and the exception is passed to the caller.
           if(type instanceof ASN1Object)
           {
               byte[] enc = ((ASN1Object)type).getEncoded();
               values.addElement(enc);
           }
           else
           {
               DEREncoder enc = new DEREncoder();
               type.encode(enc);
               byte[] encoded = (byte[])enc.toByteArray();

               values.addElement(encoded);
           }
       }
       catch(Exception e)
       {
           throw new RuntimeException(e);
       }
   }

	/**
	 * Appends a byte[] value encoding to this attribute.
	 * 
	 * @param	encoded The encoded value to append.
	 *
	 */   
   public void add(byte[] encoded)
   {
       values.addElement(encoded);
   }

	/**
	 * Returns the value specified by the index as a byte array.
	 * 
	 * @param	i An index of this attribute value to return.
	 * 
	 * @return byte array containing the encoded object at <code>i</code>
	 *
 	 */    
   public byte[] attributeAt(int i)
   {
       return((byte[])values.elementAt(i));
   }

	/**
	 * Decodes this attribute from the given data stream.
	 * 
 	 * @param d The ASN1Decoder object that contains the data stream.
	 *
 	 */    
   public void decode(ASN1Decoder d)
   {
       // Cleared first so that decoding into a reused attribute replaces its values instead of
       // appending to them.
       values.removeAllElements();
       int skh = d.decodeSequence();
           
       oid = d.decodeObjectIdentifier();
           
       int sh = d.decodeSetOf();
       while(!d.endOf(sh))
       {
           // Each SET member is kept as its raw encoding, and the caller decodes it later.
           byte[] enc = d.decodeAnyAsByteArray();
           values.addElement(enc);
       }
           
       d.endOf(skh);
   }

	/**
	 * Returns an enumeration of the values of this attribute.
	 *
	 * @return An enumeration of the values of this attribute.
	 *
	 */	
   public Enumeration elements()
   {
       return(values.elements());
   }

	/**
	 * Encodes this attribute into the specified ASN.1 encoder.
	 * Nothing is written if the attribute has no values.
	 * 
 	 * @param e The ASN1Encoder object with that is not yet finalized.
	 *
 	 */    
   public void encode(ASN1Encoder e)
   {
       // An attribute without values writes no bytes at all, not even an empty SET.
       // Attributes.sort then sees a zero-length encoding and places it first.
       if(values.size() == 0)
           return;
           
       int skh = e.encodeSequence();
       e.encodeObjectIdentifier(oid);
           
       int sh = e.encodeSetOf();
       for( int i = 0 ; i < values.size() ; i++ )
       {
           e.encodeAny((byte[])values.elementAt(i));
       }
       e.endOf(sh);
       e.endOf(skh);
   }

	/**
	 * Returns a string representation of id of this attribute
	 * of the form "n.n.n.n.n.n" representing the ASN1OID's
	 * for the attribute-type field.
	 *
	 * @return A string representation of id of this attribute
	 * of the form "n.n.n.n.n.n".
	 *
	 */	
	public String getAttrID()
	{
		return oid.get();
	}
	
	/**
	 * Returns the attribute name for the Attribute.
	 *
	 * @return The attribute name.
	 *
	 */	
	public String getAttrName()
	{
		return oid.getName();
	}

	/**
	 * Sets the attribute name.
	 *
	 * @param	name The attribute name.
	 *
	 */	
   public void setAttrName(String name)
   {
      oid.set(name);
   }

	/**
	 * Sets the value vector of the attribute.
	 *
	 * @param	v The vector consisting of the Attribute value.
	 *
	 */	
   public  void setAttrValues(Vector v)
   {
       values = v;
   }

	/**
	 * Returns the count of values in this attribute.
	 *
	 * @return the number of values contained by this attribute.
	 *
	 */	
   public int size()
   {
       return(values.size());
   }

   public String toString()
   {
       return(toString(0));
   }

   public String toString(int level)
   {
       StringBuffer sb = new StringBuffer(80);
       toString(sb, level);
       return(new String(sb));
   }

   public void toString(StringBuffer sb, int indent)
   {
       StringUtil.indent(sb, indent+1);
       sb.append("Type: ");
       sb.append(oid.getName());
       sb.append("\n");

       for(int i = 0 ; i < values.size() ; i++)
       {
           byte[] encoded = (byte[])values.elementAt(i);

           StringUtil.indent(sb, indent+1);
           sb.append("Value: ");
           sb.append(Hex.prettyDump(encoded, 48, ' '));
           sb.append('\n');
       }
   }
}
