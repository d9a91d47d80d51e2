package com.lordara.inisafesign.util;

import java.security.MessageDigest;

import com.lordara.core.crypto.INICipher;
import com.lordara.pki.util.Base64Util;

/**
 * 설정 파일에 암호화해 둔 서버 개인키 비밀번호 (inisafesign.pkcs7.serverPrivateKeyPasswordEnc=true) 를 푼다.
 * 형식: Base64(SEED/CBC/PKCS5Padding(비밀번호)), 키 = SHA-256("Encrypt_pw") 앞 16바이트, IV = 뒤 16바이트.
 */
public class Encrypt_pw
{
	public byte[] decrypt(byte[] encoded) throws Exception
	{
		byte[] h = MessageDigest.getInstance("SHA-256").digest("Encrypt_pw".getBytes("US-ASCII"));
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		System.arraycopy(h, 0, key, 0, 16);
		System.arraycopy(h, 16, iv, 0, 16);
		return new INICipher().Symmetric_decrypt(key, iv, "SEED/CBC/PKCS5Padding", Base64Util.decode(encoded));
	}
}
