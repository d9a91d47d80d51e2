/*
 * Models the ASN.1 OtherInfo sequence used as hash input for key derivation. It holds a nested
 * KeySpecificInfo, an optional [0] octet string with party A information and a [2] octet string
 * with supplementary public information. Encoding embeds the already encoded KeySpecificInfo and
 * writes [0] only when partyAInfo is set. Decoding reads the fields back in the same order.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class OtherInfo extends ASN1Object {

    KeySpecificInfo keyInfo = new KeySpecificInfo();
    byte[] partyAInfo = null;
    byte[] suppPubInfo = null;

	/**
	 * default constructor.
	 */
    public OtherInfo() {

    }

//   OtherInfo ::= SEQUENCE {
//      keyInfo             KeySpecificInfo,
//      partyAInfo      [0] OCTET STRING OPTIONAL,
//      suppPubInfo     [2] OCTET STRING}

    public void decode (ASN1Decoder d) {

        int len = d.decodeSequence();
        keyInfo.decode(d);
        if (d.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            partyAInfo = null;
        } else {
            int strLen = d.decodeExplicit(ASN1Tag.makeExplicitTag(0));
            partyAInfo = d.decodeOctetString();
            d.endOf(strLen);
        }

        int strLen = d.decodeExplicit(ASN1Tag.makeExplicitTag(2));
        suppPubInfo = d.decodeOctetString();
        d.endOf(strLen);

        d.endOf(len);
    }

    public void encode (ASN1Encoder e) {
        int len = e.encodeSequence();
        // The nested sequence is inserted as its own finished DER bytes rather than being encoded
        // field by field here.
        e.encodeAny(keyInfo.getEncoded());
        if (partyAInfo != null) {
            int tagLen = e.encodeExplicit(ASN1Tag.makeContextTag(0));
            e.encodeOctetString(partyAInfo);
            e.endOf(tagLen);
        }

        int tagLen = e.encodeExplicit(ASN1Tag.makeContextTag(2));
        e.encodeOctetString(suppPubInfo);
        e.endOf(tagLen);

        e.endOf(len);
    }

    public KeySpecificInfo getKeyInfo() {
        return keyInfo;
    }

    public byte[] getPartyAInfo() throws CloneNotSupportedException {
        return (byte[])partyAInfo.clone();
    }

    public BigInteger getSuppPubInfo() {
        if (suppPubInfo == null) {
            return null;
        }
        // The four stored bytes are read as a signed big-endian number.
        return new BigInteger(suppPubInfo);
    }

    public void setKeyInfo(KeySpecificInfo i) {
        dirty = true;
        // Copies the algorithm and counter into this object's own KeySpecificInfo, so later
        // changes to i do not reach it.
        keyInfo.setAlgorithm(i.getAlgorithm());
        keyInfo.setCounter(i.getCounter());
    }

    public void setPartyAInfo(byte[] b) {
        if (b == null) {
            partyAInfo = null;
            return;
        }
        // Stores a copy, so the caller may reuse its array. A null argument removes the optional
        // [0] field from the encoding.
        partyAInfo = (byte[])b.clone();
    }

    public void setSuppPubInfo(BigInteger i) {
        // Stores the value as exactly 4 big-endian bytes, as KeySpecificInfo.setCounter does. A
        // key size of 24 bytes gives 192, whose form 00 C0 becomes 00 00 00 C0.
        byte[] tmpBytes = new byte[4];
        byte[] temp = i.toByteArray();

        if (temp.length > tmpBytes.length) {
            System.arraycopy(temp, temp.length - tmpBytes.length, tmpBytes, 0,
                                                          tmpBytes.length);
        } else {
            System.arraycopy(temp, 0, tmpBytes,
                             tmpBytes.length - temp.length, temp.length);
        }
        suppPubInfo = tmpBytes;
        dirty = true;
    }
}
