package com.lordara.xsafe.util;

/**
 * NFilter 보안 키패드에 설정한 공개키 (키패드 입력값 복호화 키를 만드는 데 쓴다).
 */
public class NFilterXSafePublicKey
{
	private static String publicKey = "";

	public static String getPublicKey()
	{
		return publicKey;
	}

	public static void setPublicKey(String key)
	{
		publicKey = key;
	}
}
