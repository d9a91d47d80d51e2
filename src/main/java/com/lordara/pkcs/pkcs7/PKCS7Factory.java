package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1OID;

/**
 * PKCS #7 content type OIDs, and an empty object for each type this library implements.
 */
public class PKCS7Factory
{
    public static final ASN1OID data = new ASN1OID("1.2.840.113549.1.7.1");
    public static final ASN1OID signedData = new ASN1OID("1.2.840.113549.1.7.2");
    public static final ASN1OID envelopedData = new ASN1OID("1.2.840.113549.1.7.3");
    public static final ASN1OID signedAndEnvelopedData = new ASN1OID("1.2.840.113549.1.7.4");
    public static final ASN1OID digestedData = new ASN1OID("1.2.840.113549.1.7.5");
    public static final ASN1OID encryptedData = new ASN1OID("1.2.840.113549.1.7.6");

    public static PKCS7Type getInstance(ASN1OID type)
    {
        String oid = type.get();
        if (data.get().equals(oid)) return new Data();
        if (signedData.get().equals(oid)) return new SignedData();
        if (envelopedData.get().equals(oid)) return new EnvelopedData();
        if (signedAndEnvelopedData.get().equals(oid)) return new SignedAndEnvelopedData();
        if (encryptedData.get().equals(oid)) return new EncryptedData();
        throw new PKCS7Exception("unsupported content type " + oid);
    }
}
