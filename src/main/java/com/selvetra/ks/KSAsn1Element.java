package com.selvetra.ks;

/**
 * 디코딩한 ASN.1 요소. length 는 읽는 위치를 옮길 바이트 수로, SEQUENCE 는 헤더(태그와 길이 필드)의 길이, 기본형
 * 요소(INTEGER, OCTET STRING)는 요소 전체의 길이다. valueLength 는 값의 바이트 수.
 */
public class KSAsn1Element {
	public int length;
	public int valueLength;
	public byte[] value;
}
