package com.lordara.pkcs.pkcs7;

/**
 * Failure while building, signing, verifying, sealing or opening a PKCS #7 structure.
 */
public class PKCS7Exception extends RuntimeException
{
    public PKCS7Exception() { super(); }

    public PKCS7Exception(String message) { super(message); }
}
