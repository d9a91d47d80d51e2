package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.useful.IssuerAndSerialNumber;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Supplies the keys and certificates of the parties of a PKCS #7 message by their issuer and
 * serial number.
 */
public interface PKCS7KeyManager
{
    /** The recipient's private key, or null when this manager does not hold it. */
    public PrivateKey getPrivateKey(IssuerAndSerialNumber isn);

    /** The certificate, or null when this manager does not hold it. */
    public X509Certificate getCertificate(IssuerAndSerialNumber isn);
}
