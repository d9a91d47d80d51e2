package com.lordara.license.crypto.asn1;

/**
 * ASN.1 값으로 바꿀 수 있는 구조체.
 */
public interface ASN1Structure
{
	ASN1 toASN1();

	void decode(ASN1 value) throws ASN1Exception;
}
