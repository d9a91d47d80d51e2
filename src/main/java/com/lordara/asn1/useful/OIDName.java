/*
 * Wraps one object identifier as a general name of type 8, read and written as a DER object
 * identifier through the shared decoder and encoder. Equality accepts another OIDName, a raw
 * ASN1OID, or a string that is either dotted OID text or an attribute name resolved through
 * OIDDictionary. Hashing, getName and every string form use the text from oid.get().
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.OIDDictionary;

/**
 * General name holding an object identifier (registered ID).
 */
public class OIDName implements GeneralNameInterface{
    ASN1OID oid;
    
    /**
     * Decodes at once, so the OID comes from the decoder's current position. The no-argument
     * constructor instead leaves oid unset until decode is called.
     */
    OIDName(ASN1Decoder decoder) {
        decode(decoder);
    }
    
    public OIDName() {
        super();
    }
    /**
     * @param oid
     */
    public OIDName(ASN1OID oid) {
        super();
        this.oid = oid;
    }
    /**
     * @param oid
     */
    public OIDName(String oid) {
        super();
        this.oid = new ASN1OID(oid);
    }
    
    /**
     * @see com.lordara.asn1.useful.GeneralNameInterface#constrains(GeneralNameInterface)
     */
    public int constrains(GeneralNameInterface name) {
        // Only exact matches are reported. An equal OID gives 0, a different OID throws
        // UnsupportedOperationException, and null or any other name type gives -1.
        if (name != null && name.getType() == 8) {
            if (equals((OIDName) name)) {
                return 0;
            } else {
                throw new UnsupportedOperationException("Narrowing, widening and matching " +
                		"are not supported for OIDName");
            }
        } else {
            return -1;
        }
    }
    
    /**
     * @see com.lordara.asn1.ASN1Type#decode(ASN1Decoder)
     */
    public void decode(ASN1Decoder decoder) {
        this.oid = decoder.decodeObjectIdentifier();        
    }
    
    /**
     * @see com.lordara.asn1.ASN1Type#encode(ASN1Encoder)
     */
    public void encode(ASN1Encoder encoder) {
        encoder.encodeObjectIdentifier(oid);
    }
    
    /**
     * @see com.lordara.asn1.useful.GeneralNameInterface#getType()
     */
    public int getType() {
        return 8;
    }

    public int hashCode() {
        return oid.get().hashCode();
    }
    
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        ASN1OID left; 
        Object right;
        if(obj instanceof OIDName) {
            left = this.oid;
            right = ((OIDName)obj).oid;
        } else if(obj instanceof ASN1OID) {
            left = this.oid;
            right = (ASN1OID)obj;
        } else if( obj instanceof String) {
            String objStr = (String)obj;
            // A string that is not OID syntax is treated as a name. If OIDDictionary cannot
            // resolve it, the comparison is false.
            if(!ASN1OID.isOID(objStr)) {
                objStr = OIDDictionary.getOIDbyName(objStr);
                if (objStr == null) return false;                
             }
            left = this.oid;
            right = objStr;
        } else {
            return false;
        }
        
        // When right is a String, the outcome is decided by ASN1OID.equals.
        return left.equals(right);
    }
    
    /**
     * @see com.lordara.asn1.useful.GeneralNameInterface#subtreeDepth()
     */
    public int subtreeDepth() {
        throw new UnsupportedOperationException("subtreeDepth() not defined for OIDName");
    }
    
    public String toString() {
        return toString(false, false);
    }
    
    /**
     * @see com.lordara.asn1.useful.GeneralNameInterface#toString(boolean)
     */
    public String toString(boolean canonical) {
        return toString(canonical, false);
    }
    
    /**
     * @see com.lordara.asn1.useful.GeneralNameInterface#toString(boolean, boolean)
     */
    public String toString(boolean canonical, boolean prefix) {
        String str = oid.get();
        return prefix ? "RID: " + str : str;
    }

    public String getName() {
        return oid.get();
    }
    
    public ASN1OID getOID() {
        return oid;
    }
}
