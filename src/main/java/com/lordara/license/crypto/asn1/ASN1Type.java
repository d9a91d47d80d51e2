package com.lordara.license.crypto.asn1;

public interface ASN1Type
{
}
