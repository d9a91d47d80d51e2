package com.lordara.license.crypto.asn1;

/**
 * ASN.1 범용 태그 번호와 태그 클래스.
 */
public interface ASN1Constant
{
	int BOOLEAN = 1;
	int INTEGER = 2;
	int BIT_STRING = 3;
	int OCTET_STRING = 4;
	int NULL = 5;
	int OBJECT_IDENTIFIER = 6;
	int UTF8_STRING = 12;
	int SEQUENCE = 16;
	int SET = 17;
	int PRINTABLE_STRING = 19;
	int IA5_STRING = 22;
	int UTC_TIME = 23;
	int GENERALIZED_TIME = 24;

	int UNIVERSAL_CLASS = 0x00;
	int APPLICATION_CLASS = 0x40;
	int CONTEXT_SPECIFIC_CLASS = 0x80;
	int PRIVATE_CLASS = 0xc0;
}
