package com.priretec.ks;

/**
 * KSDer 디코딩 결과. ret: 읽은 바이트 수, len: 내용 길이, dest: 내용, num: INTEGER 값, spec: 문맥 태그.
 */
public class KSDerType {
	public int len;
	public int ret;
	public int num;
	public int spec;
	public byte[] dest;
	public byte unusedBit;
	public boolean bool;
}
