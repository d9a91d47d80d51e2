package com.lordara.license.crypto.asn1;

/**
 * ASN.1 상수 (DERInputStream 이 구현한다).
 */
public interface ASN1Constant
{
}
