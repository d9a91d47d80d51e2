/*
 * Converts a set of parameters (salt, iteration count, an object name and an optional list of key
 * factor object identifiers) to and from ASN.1. decode reads, and encode writes, the layout
 * SEQUENCE { SEQUENCE { OCTET STRING salt, INTEGER iterationCount }, UTF8String objectName,
 * optional SEQUENCE OF OBJECT IDENTIFIER }. One constructor parses BER bytes at once; the other
 * takes field values for later encoding, and the getters expose the fields.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.util.Vector;

public class PEOBEParameterData extends ASN1Object {

    private byte[] salt;
    private int iterationCount;
    private String[] keyFactorIDs = null;
    private String objectName;

    public PEOBEParameterData(byte[] enc) throws ASN1Exception {
        ASN1Decoder BERDec=new BERDecoder(enc);
        decode(BERDec);
        // Stores a copy of the input, not the caller's array, as the encoded form and marks the
        // object as matching it.
        encoded=(byte[])enc.clone();
        dirty=false;
    }

    public PEOBEParameterData(byte[] salt, int iterationCount, String objName, String[] keyFactorIDs) {
        // The salt and identifier arrays are kept by reference, not copied.
        this.salt = salt;
        this.iterationCount = iterationCount;
        this.objectName = objName;
        this.keyFactorIDs = keyFactorIDs;
    }

    @Override
    public void decode(ASN1Decoder DERDec)  {
        int PEOBEParameter = DERDec.decodeSequence();
        int PBEParameter = DERDec.decodeSequence();
        salt = DERDec.decodeOctetString();
        iterationCount = DERDec.decodeIntegerAsInt();
        DERDec.endOf(PBEParameter);
        objectName = DERDec.decodeUTF8String();

        try {
            // The key factor list is read only when nextIsOptional(16) reports false; 16 is the
            // ASN.1 SEQUENCE tag number. Any exception while reading it is discarded, and the list
            // is then not set.
            if(!DERDec.nextIsOptional(16)) {
                Vector objIDv = new Vector();
                int objID = DERDec.decodeSequence();
                while(!DERDec.endOf(objID)) {
                    objIDv.add(DERDec.decodeObjectIdentifier().get());
                }

                keyFactorIDs = new String[objIDv.size()];
                keyFactorIDs = (String[])objIDv.toArray(keyFactorIDs);
            }

        } catch(Exception e) {}

        DERDec.endOf(PEOBEParameter);
    }

    @Override
    public void encode(ASN1Encoder DEREnc) {
        int PEOBEParameter = DEREnc.encodeSequence();
        int PBEParameter = DEREnc.encodeSequence();
        DEREnc.encodeOctetString(salt);
        DEREnc.encodeInteger(iterationCount);
        DEREnc.endOf(PBEParameter);
        DEREnc.encodeUTF8String(objectName);
        // A null list omits the sequence entirely, while an empty array writes an empty SEQUENCE,
        // so the two encode differently.
        if(keyFactorIDs != null) {
            int objID = DEREnc.encodeSequence();
            for(int i=0;i<keyFactorIDs.length;i++) {
                DEREnc.encodeObjectIdentifier(keyFactorIDs[i]);
            }
            DEREnc.endOf(objID);
        }

        DEREnc.endOf(PEOBEParameter);
    }

    public int getIterationCount() {
        return iterationCount;
    }

    public String[] getKeyFactorID() {
        return keyFactorIDs;
    }

    public String getObjectName() {
        return objectName;
    }

    public byte[] getSalt() {
        return salt;
    }
}
