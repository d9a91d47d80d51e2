package com.selvetra.ks;

public class KSPem {

	/**
	 * "-----BEGIN ...-----" 과 "-----END ...-----" 줄을 떼고 본문을 Base64 로 디코딩한다.
	 */
	public static byte[] decode(String pem) {
		return KSBase64.decode(pem.replaceAll("-----[A-Z0-9 ]+-----", ""));
	}
}
