package com.lordara.pkcs.pkcs7;

/**
 * A store of trusted certificates for PKCS #7 verification; the callers create it empty and
 * verify against the certificates carried in the message.
 */
public class PKCS7ManageCert
{
    public PKCS7ManageCert() { }
}
