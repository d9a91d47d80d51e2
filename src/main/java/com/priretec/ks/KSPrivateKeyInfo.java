package com.priretec.ks;

/**
 * 복호화된 NPKI 개인키 정보: PKCS#1 개인키와 신원확인용 랜덤값(끝의 20바이트). 파싱은 com.selvetra.ks의 같은 클래스가 한다.
 */
public class KSPrivateKeyInfo {
	private final com.selvetra.ks.KSPrivateKeyInfo info;

	KSPrivateKeyInfo(com.selvetra.ks.KSPrivateKeyInfo info) {
		this.info = info;
	}

	public byte[] getRandom() {
		return info.getRandom();
	}

	/** DER RSAPrivateKey. */
	public byte[] getDerPrivateKey() {
		return info.getPrivateKey();
	}
}
