package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.cryptox.util.Hex;

/**
 * This class provides the encoding and decoding of GeneralName's alternative
 * subject name field OtherName.  
 *
 */
public class AnotherName implements GeneralNameInterface
{
    /**
     * Both fields start as fresh instances because the string constructors call set and setString
     * on them instead of replacing them.
     */
    protected ASN1OID oid = new ASN1OID();
    protected ASN1Any value = new ASN1Any();

    /**
     * Creates an empty AnotherName.
     *
     */
    public AnotherName()
    {
    }

    /**
     * Package private constructor from a decoder.
     */
    AnotherName(ASN1Decoder d)
    {
        decode(d);
    }

    /**
     * Creates an AnotherName intialized with an ASN1OID and ASN1Any.
     * 
     * @param oid A ASN1OID for an AnotherName.
     *
     * @param value An ASN1Any value of an AnotherName.
     *
     */
    public AnotherName(ASN1OID oid, ASN1Any value)
    {
        // Both arguments are kept by reference, not copied. Later changes by the caller show up in
        // this name.
        this.oid = oid;
        this.value = value;
    }

    /**
     * Creates an AnotherName intialized with an ASN1OID and string type value.
     * 
     * @param oid A ASN1OID for an AnotherName.
     *
     * @param value An string type value of an AnotherName.
     *
     */
    public AnotherName(ASN1OID oid, String value)
    {
        this.oid = oid;
        this.value.setString(value);
    }

    /**
     * Creates an AnotherName intialized with an OID string 
     * and ASN1Any type value.
     * 
     * @param oid A dotted decimal OID form string for an AnotherName.
     *
     * @param value An ASN1Any type value of an AnotherName.
     *
     */
    public AnotherName(String oid, ASN1Any value)
    {
        this.oid.set(oid);
        this.value = value;
    }

    /**
     * Creates an AnotherName intialized with an OID string 
     * and string type value.
     * 
     * @param oid A dotted decimal OID form string for an AnotherName.
     *
     * @param value An string type value of an AnotherName.
     *
     */
    public AnotherName(String oid, String value)
    {
        this.oid.set(oid);
        this.value.setString(value);
    }

    /**
     * Compares this general name interface to another general name interface.
     * Only exact matches are supported for OtherName.
     *
     * @param generalName A certificate name interface to compare. 
     *
     * @return -1 if the given name is null or of another type, 0 if the
     *            names are the same.
     *
     * @throws UnsupportedOperationException if the given name is an
     *            OtherName that differs from this one.
     */
    public int constrains(GeneralNameInterface generalName)
    {
        if((generalName == null) ||
           (!( generalName.getType() == 0) ))
        {
            return (-1);
        }

        // A type of 0 is taken to mean an AnotherName, so this cast depends on no other name type
        // reporting 0. A differing OtherName throws instead of returning a "different" result.
        // OtherName values have no defined narrowing or widening, so there is no rank to give.
        if(!equals((AnotherName)generalName))
        {
            throw new UnsupportedOperationException("Narrowing, widening and matching are not supported for OtherName");
        }
        else
        {
            return(0);
        }
    }

    /**
     * Decodes the ASN.1 encoding of this AnotherName.
     *
     * @param decoder The ASN1Decoder object that has a encoded data stream.
     *
     */
    public void decode(ASN1Decoder decoder)
    {
        int ssh = decoder.decodeSequence();
        oid = decoder.decodeObjectIdentifier();
	    // The value sits inside an explicit context tag [0]. The inner handle sh is closed before
	    // the outer SEQUENCE handle ssh, matching the nesting order, and encode writes the same
	    // layout.
	    int sh = decoder.decodeExplicit(ASN1Tag.makeContextTag(0));
	    value = decoder.decodeAny();
	    decoder.endOf(sh);

	    decoder.endOf(ssh);
    }

    /**
     * Encodes this AnotherName into the ASN.1 encoding.
     *
     * @param encoder An ASN1Encoder object that is ready for encoding.
     *
     */
    public void encode(ASN1Encoder encoder)
    {
        int ssh = encoder.encodeSequence();
        encoder.encodeObjectIdentifier(oid);

	    // Must mirror decode: the OID first, then the value wrapped in explicit [0].
	    int sh = encoder.encodeExplicit(ASN1Tag.makeContextTag(0));
        encoder.encodeAny(value);
        encoder.endOf(sh);

        encoder.endOf(ssh);
    }

    /**
     * Compares the specified object with this AnotherName.
     * Returns true if the given object represents an AnotherName
     * with the same OID and value with this object.  
     * Returns false if the given object represents other type of GeneralName 
     * or has a different OID and value with this object.
     *
     * @param o The another object for comparison.
     *
     * @return true if this object and the given object have the same OID
     *         and value.
     *         false if this object and the given object are different type
     *         or has different OID and value.
     */
    public boolean equals(Object o)
    {
        if(this == o){
            return(true);
        }

        if(! (o instanceof AnotherName) ){
            return(false);
        }

        AnotherName that = (AnotherName)o;

        if(!this.oid.equals(that.oid) ){
            return(false);
        }

        if(! this.value.equals(that.value) ){
            return false;
        }
        
        return(true);
    }

    /**
     * Returns a hash code consistent with equals, built from the OID and value.
     *
     * @return the hash code of this AnotherName.
     */
    public int hashCode()
    {
        return( 31 * oid.hashCode() + value.hashCode() );
    }

    /**
     * Returns the ASN1Any byte array value of an AnotherName.
     * 
     * @return the byte array value of an AnotherName.
     *
     */
    public byte[] getBytes()
    {
        return( value.getValue() );
    }

    /**
     * Returns the ASN1OID of an AnotherName.
     * 
     * @return ASN1OID of an AnotherName.
     *
     */
    public ASN1OID getOID()
    {
        return(oid);
    }
    
    /**
     * Returns the ASN1Any string value of an AnotherName.
     * 
     * @return the string value of an AnotherName, or null if it
     *         cannot be read as a string.
     *
     */
    public String getString()
    {
        try{
            // A value that cannot be read as a string gives null here instead of an exception.
            return( value.getValueAsString() );
        }catch(Exception e){
            return(null);
        }
    }

    /**
     * Returns the type of the name interface.  
     *
     * @return 0x00, the type identifier of this name interface (other name type).
     *
     */
    public int getType()
    {
        return 0x0;
    }

    /**
     * Sets an AnotherName's OID with the given ASN1OID object.
     *
     * @param oid The ASN1OID for an AnotherName.
     *
     */
    public void setOID(ASN1OID oid)
    {
        this.oid = oid;
    }

    /**
     * Sets an AnotherName's OID with the given string.
     *
     * @param oidStr The dotted decimal OID form string for an AnotherName.
     *
     */
    public void setOID(String oidStr)
    {
        // A new ASN1OID replaces the field, so an object returned earlier by getOID keeps its old
        // value. setOID(ASN1OID), by contrast, stores the caller's object itself.
        oid = new ASN1OID(oidStr);
    }
    
    /**
     * Sets the value of an AnotherName with the given string. 
     *
     * @param value The name of value to encode.
     *
     */
    public void setValue(String value)
    {
        this.value.setString(value);
    }
    
    /**
     * Sets the value of an AnotherName with the given string and
     * the given string encoding type. 
     *
     * @param value The name of value.
     *
     * @param encodingType The ASN.1 type of encoding for the string 
     *        value.
     *
     */
    public void setValue(String value, int encodingType)
    {
        this.value.setString(value, encodingType);
    }

    /**
     * Not supported.  
     * 
     * @throws UnsupportedOperationException always.
     *
     */
    public int subtreeDepth()
    {
	    throw(new UnsupportedOperationException("subtreeDepth() not defined for AnotherName"));
    }

    /**
     * Returns a string representation of the AnotherName.
     * This method is equivalent to calling toString(false, false).
     *
     * @return A string representation of the AnotherName.
     *
     */
    public String toString()
    {
        return(toString(false, false));
    }

    /**
     * Returns a string representation of the AnotherName.
     * This method is equivalent to calling toString(boolean, false).
     *
     * @param lowerCase for calling toString(boolean, false)
     *
     * @return A string representation of the AnotherName.
     *
     */
    public String toString(boolean lowerCase)
    {
        return(toString(lowerCase, false));
    }

    /**
     * Returns a string representation of the AnotherName in the form
     * OID name '=' value.  The value is hex dumped if it cannot be read
     * as a string.  An "OtherName: " prefix is added if isSubject is true.
     *
     * @param lowerCase ignored.
     *
     * @param isSubject for including the "OtherName: " prefix.
     *
     * @return A string representation of the AnotherName.
     *
     */
    public String toString(boolean lowerCase, boolean isSubject)
    {
        // lowerCase is not used, and the OID name is printed as ASN1OID reports it. 40 is only the
        // starting capacity; the buffer grows as needed.
        StringBuffer stringBuffer = new StringBuffer(40);
        stringBuffer.append(oid.getName());
        stringBuffer.append('=');
        String valStr = null;
            
        try{
            valStr = value.getValueAsString();
        }catch(Exception e){
            valStr = null;
        }
            
        // Fallback for values that cannot be read as a string: their raw bytes are printed as hex.
        if(valStr == null){
            valStr = Hex.prettyDump(value.getValue(), 48, ' ');
        }

        stringBuffer.append(valStr);

        String str = new String(stringBuffer);

        if(isSubject){
            StringBuffer sb = new StringBuffer();
            sb.append("OtherName: ");
            sb.append(str);
            str = sb.toString();
        }

        return(str);
    }
}
