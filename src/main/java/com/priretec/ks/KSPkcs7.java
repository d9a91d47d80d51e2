package com.priretec.ks;

/**
 * PKCS#7 서명 설정. 해시 알고리즘은 정적 값이라 setHashAlgSha1() 후에는 KSPkcs1의 모든 서명 인코딩이 SHA-1을 쓴다.
 */
public class KSPkcs7 {
	static boolean hashSha1 = false;

	public static void setHashAlgSha1() {
		hashSha1 = true;
	}
}
