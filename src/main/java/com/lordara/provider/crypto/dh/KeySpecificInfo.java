/*
 * Models the ASN.1 KeySpecificInfo sequence, an algorithm OID followed by a counter octet string,
 * with DER decode and encode plus accessors. Each setter marks the object dirty.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class KeySpecificInfo extends ASN1Object {

    private ASN1OID algorithmOid = new ASN1OID();
    private byte[] counterBytes = null;

	/**
	 * default constructor.
	 */
    public KeySpecificInfo() {

    }


//   keyInfo  ::=  SEQUENCE {
//      algorithm           OBJECT IDENTIFIER,
//      counter             OCTET  STRING SIZE (4 .. MAX)}

    public void decode (ASN1Decoder d) {

        int len = d.decodeSequence();
        algorithmOid = d.decodeObjectIdentifier();
        counterBytes = d.decodeOctetString();
        d.endOf(len);
    }

    public void encode (ASN1Encoder e) {
        int len = e.encodeSequence();
        e.encodeObjectIdentifier(algorithmOid);
        e.encodeOctetString(counterBytes);
        e.endOf(len);
    }

    public String getAlgorithm() {
        return algorithmOid.get();
    }

    public BigInteger getCounter() {
        // Reads the counter bytes as an unsigned big-endian number, so a stored 80 00 00 00 comes
        // back as 2147483648.
        return new BigInteger(1, counterBytes);
    }

    public void setAlgorithm(ASN1OID i) {
        dirty = true;
        algorithmOid.set(i);
    }

    public void setAlgorithm(String s) {
        dirty = true;
        algorithmOid.set(s);
    }

    public void setCounter(BigInteger i) {
        // Packs the value into exactly 4 big-endian bytes. Shorter forms are left-padded with
        // zeros, so 1 becomes 00 00 00 01. Longer forms keep only their last 4 bytes, so 2^31,
        // whose form is 00 80 00 00 00, becomes 80 00 00 00.
        byte[] tmpBytes = new byte[4];
        byte[] temp = i.toByteArray();
        if (temp.length > tmpBytes.length) {
            System.arraycopy(temp, temp.length - tmpBytes.length, tmpBytes, 0,
                                                          tmpBytes.length);
        } else {
            System.arraycopy(temp, 0, tmpBytes,
                             tmpBytes.length - temp.length, temp.length);
        }
        counterBytes = tmpBytes;
        dirty = true;
    }
}
