package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

/**
 * A PKCS #7 content type (Data, SignedData, EnvelopedData, ...).
 */
public interface PKCS7Type extends ASN1Type
{
    /** The OID of this content type itself. */
    public ASN1OID getType();

    /** The inner content, or null when there is none. */
    public PKCS7Type getContent();

    /** The OID of the inner content. */
    public ASN1OID getContentType();

    public void setContent(PKCS7Type content);
}
