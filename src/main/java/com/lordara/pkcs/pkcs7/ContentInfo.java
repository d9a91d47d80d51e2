package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

/**
 * <pre>
 * ContentInfo ::= SEQUENCE {
 *      contentType  ContentType,
 *      content      [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 * </pre>
 */
public class ContentInfo implements ASN1Type
{
    private ASN1OID contentType = PKCS7Factory.data;
    private PKCS7Type content;

    public ContentInfo() { }

    public void decode(ASN1Decoder decoder)
    {
        int seq = decoder.decodeSequence();
        contentType = decoder.decodeObjectIdentifier();
        content = null;
        // 0xA0: [0] constructed
        if (!decoder.nextIsOptional(0xA0))
        {
            int explicit = decoder.decodeExplicit(0xA0);
            content = PKCS7Factory.getInstance(contentType);
            content.decode(decoder);
            decoder.endOf(explicit);
        }
        decoder.endOf(seq);
    }

    public void encode(ASN1Encoder encoder)
    {
        int seq = encoder.encodeSequence();
        encoder.encodeObjectIdentifier(contentType);
        if (content != null)
        {
            int explicit = encoder.encodeExplicit(0xA0);
            content.encode(encoder);
            encoder.endOf(explicit);
        }
        encoder.endOf(seq);
    }

    public PKCS7Type getContent() { return content; }

    public ASN1OID getContentType() { return contentType; }

    /** Sets the content and takes its type as the content type. */
    public void setContent(PKCS7Type content)
    {
        this.content = content;
        if (content != null)
            contentType = content.getType();
    }

    public void setContentType(ASN1OID contentType) { this.contentType = contentType; }
}
