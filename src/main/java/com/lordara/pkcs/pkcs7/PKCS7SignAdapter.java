package com.lordara.pkcs.pkcs7;

/**
 * An outside signer (a token or USIM) that holds the signing key.
 */
public interface PKCS7SignAdapter
{
    /** The signature over the given bytes. */
    public byte[] getSignature(byte[] data);

    /** The random R of the signer's certificate (VID check). */
    public byte[] getCertificateR();
}
