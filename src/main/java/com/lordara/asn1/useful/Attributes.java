package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is a helper class that implements the ASN1 type:
 * <code>
 *      SET OF Attribute
 * </code>
 *
 * Manages a collection of Attribute objects.  The collection is sorted
 * according to the encodings of the attributes when it is decoded and
 * before it is encoded.
 *
 */

public class Attributes implements ASN1Type
{
	/**
	 * The collection of elements in this seq of attrs.
     */
   Vector attributes = new Vector();

    //**************************************************************************
    // Constructors
    //**************************************************************************

	/**
	 * Creates a new attributes.
	 *
	 */
    public Attributes()
    {
    }

	//**************************************************************************
	// Public methods.
	//**************************************************************************

	/**
	 * Adds a new attribute at the end of the collection.
	 */
   public void add(Attribute a)
   {
       attributes.addElement(a);
   }

	/**
	 * Clears all attributes in this collection.
	 *
	 */
   public void clear()
   {
       attributes.removeAllElements();
   }

   /**
    * Is used for sorting.  Take two byte arrays (of the encoding of the
    * attributes) an compares them bytewise, shorter is smaller.
    */
    public int compare(byte[] b1, byte[] b2)
    {
		// Length decides first, so any shorter encoding sorts before a longer one whatever its
		// bytes. For example, a 3-byte encoding is smaller than a 5-byte one even if its first
		// byte is larger.
		if (b1.length > b2.length) {
		    return 1;
		}
		else if (b1.length < b2.length) {
		    return -1;
		}
		else {
		    int n = b1.length;
		    for (int i=0; i < n; i++) {
				// Masked so bytes compare as unsigned. 0x80 counts as 128 and sorts after 0x7F;
				// without the mask it would be -128 and sort before it.
				int j = (b1[i] & 0xff);
				int k = (b2[i] & 0xff);
				if (j > k) {
					return 1;
				}
				else if (j < k) {
					return -1;
				}
			}
		}
		
		return 0;
    }


	/**
	 * Decodes the attribute from the decoder.
	 *
	 * @param	d The decoder object containing the object to decode.
	 *
	 */    
   public void decode(ASN1Decoder d)
   {
       attributes.removeAllElements();
       int sh = d.decodeSetOf();
       while(!d.endOf(sh))
       {
            Attribute a = new Attribute();           
            a.decode(d);
            attributes.addElement(a);            
       }
       // After decoding, elements() gives the sorted order, not the order the attributes were read
       // in.
       sort();
   }

	/**
	 * Returns an enumeration of the attributes in this attributes block.
	 * It does not include the set header or trailing tags.
	 *
	 * @return	An enumeration of attributes.
	 *
	 */    
   public Enumeration elements()
   {
       return(attributes.elements());
   }

	/**
	 * Encodes the attributes block to the encoder.
	 *
	 * @param e	The encoder to use to encode.
	 *
	 */    
   public void encode(ASN1Encoder e)
   {
       // Sorts the collection in place, so encoding also reorders what elements() returns
       // afterwards.
       sort();

       int sh = e.encodeSetOf();

       for( int i = 0 ; i < attributes.size() ; i++ )
       {
           ((Attribute)attributes.elementAt(i)).encode(e);
       }
       e.endOf(sh);
   }


   public Attribute get(String oid)
   {
       // The lookup string goes through ASN1OID so it is compared in the same dotted form that
       // getAttrID returns. The first match wins, and null is returned if none matches.
       ASN1OID id = new ASN1OID(oid);

       String hash = id.get();

       for( int i = 0 ; i < attributes.size() ; i++ )
       {
           Attribute a = (Attribute)attributes.elementAt(i);

           if(hash.equals( a.getAttrID() ) ) return(a);
       }
       return(null);
   }

	/**
	 * Returns the number of attributes represented by this class.
	 *
	 * @return	The number of attributes.
	 *
	 */    
   public int size()
   {
      return(attributes.size());
   }

   public void sort()
   {    
       // Each attribute is encoded once. encs[k] is swapped together with element k, so it always
       // describes the attribute at that index. The nested loop makes n*(n-1)/2 comparisons.
       byte[][] encs = new byte[attributes.size()][];

       for(int i = 0 ; i < attributes.size() ; i++)
       {
           DEREncoder e = new DEREncoder();
           Attribute a = (Attribute)attributes.elementAt(i);
           a.encode(e);
           encs[i] = (byte[])e.toByteArray();
       }

       for(int i = 0 ; i < attributes.size() - 1 ; i++)
       {
           for(int j = i+1 ; j < attributes.size() ; j++)
           {
               if(compare(encs[i], encs[j]) > 0)
               {
                   // swap the encodings
                   byte[] temp = encs[i];
                   encs[i]     = encs[j];
                   encs[j]     = temp;

                   // swap the objects now.
                   Object swapTemp = attributes.elementAt(i);
                   attributes.setElementAt(attributes.elementAt(j), i);
                   attributes.setElementAt(swapTemp,  j);
               }
           } 
       }
   }  
}
