package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;

/**
 * PKCS #7 Data: an OCTET STRING of raw content.
 */
public class Data implements PKCS7Type
{
    private byte[] content = new byte[0];

    public Data() { }

    public void decode(ASN1Decoder decoder)
    {
        content = decoder.decodeOctetString();
    }

    public void encode(ASN1Encoder encoder)
    {
        encoder.encodeOctetString(content);
    }

    public ASN1OID getType() { return PKCS7Factory.data; }

    public ASN1OID getContentType() { return PKCS7Factory.data; }

    /** Data holds octets, not a further PKCS #7 type. */
    public PKCS7Type getContent() { return null; }

    public void setContent(PKCS7Type content) { }

    public void setContent(byte[] content) { this.content = content; }

    public byte[] getRawContent() { return content; }

    /** The content as text, for the seal variants that encrypt toString(). */
    public String toString() { return new String(content); }
}
