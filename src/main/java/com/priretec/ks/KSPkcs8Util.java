package com.priretec.ks;

/**
 * 비밀번호로 암호화된 NPKI 개인키(PKCS#8 EncryptedPrivateKeyInfo, seedCBCWithSHA1 또는 PBES2 SEED-CBC)의 복호화.
 * 작업은 com.selvetra.ks.KSPkcs8Util에 맡긴다.
 */
public class KSPkcs8Util extends com.selvetra.ks.KSPkcs8Util {

	/** @return DER RSAPrivateKey, 비밀번호가 틀리면 null */
	public byte[] GetDecryptedPrivateKey(byte[] encPrivateKey, String pwd) throws KSException {
		try {
			return getDecryptedPrivateKey(encPrivateKey, pwd);
		} catch (com.selvetra.ks.KSException e) {
			throw new KSException(e.getMessage());
		}
	}

	/** 마지막으로 복호화에 성공한 키 정보. */
	public KSPrivateKeyInfo GetPrivateKeyInfo() throws KSException {
		if (privateKeyInfo == null)
			throw new KSException("GetPrivateKeyInfo error : no decrypted private key");
		return new KSPrivateKeyInfo(privateKeyInfo);
	}

	/** @return 복호화한 키 정보, 비밀번호가 틀리면 null */
	public KSPrivateKeyInfo dEncryptedPrivateKeyInfo(byte[] encPrivateKey, byte[] pwd) throws KSException {
		try {
			com.selvetra.ks.KSPrivateKeyInfo info = decryptKeyInfo(encPrivateKey, pwd);
			return info == null ? null : new KSPrivateKeyInfo(info);
		} catch (com.selvetra.ks.KSException e) {
			throw new KSException(e.getMessage());
		}
	}
}
